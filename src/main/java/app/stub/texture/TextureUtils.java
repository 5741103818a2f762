/*
 * Helpers that create an OpenGL ES 2.0 texture set up through a TextureConfig and upload a Bitmap
 * into a 2D texture.
 */
package app.stub.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.belribex.kuafu.jni.TextureConfig;

public class TextureUtils {
    /**
     * create a opengl texture
     * @param textureConfig texture type and parameters to apply
     * @return texture id
     */
    public static int createTexture(TextureConfig textureConfig){
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        // Binding first leaves the new texture current when commit runs.
        GLES20.glBindTexture(textureConfig.getTexture_type(), textureId);
        textureConfig.commit();
        return textureId;
    }

    public static void uploadBitmap(int textureId, Bitmap bitmap) {
        // Null or recycled bitmaps are skipped silently, leaving the texture unchanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
