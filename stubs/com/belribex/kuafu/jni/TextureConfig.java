// Stand-in for the kuafu GL engine's TextureConfig (a native renderer, not rebuilt here).
package com.belribex.kuafu.jni;

import android.opengl.GLES20;

public class TextureConfig {
    private final int minFilter;
    private final int magFilter;
    private final int wrapS;
    private final int wrapT;
    private final int texture_type;

    public TextureConfig() {
        this(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_TEXTURE_2D);
    }

    public TextureConfig(int minFilter, int magFilter, int wrapS, int wrapT, int textureType) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
        this.texture_type = textureType;
    }

    public int getTexture_type() {
        return texture_type;
    }

    /** Sets the four parameters on the bound texture. */
    public void commit() {
        GLES20.glTexParameteri(texture_type, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(texture_type, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(texture_type, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(texture_type, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }
}
