/*
 * Calls the share and texture helpers directly, without a channel, under Robolectric's native
 * graphics so that bitmaps are really encoded and decoded.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import app.stub.NullStub;
import app.stub.texture.TextureUtils;

import com.belribex.coloring_girl.R;
import com.belribex.kuafu.jni.TextureConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sampleSizeIsLongerSideOverMaxSizeFromPathOrResource() throws Exception {
        // A real 1000 x 800 PNG on disk; with a max size of 120, the longer side gives 1000 / 120
        // = 8.33, truncated to 8.
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With both a path and a resource id given, the expected 8 matches the file's dimensions.
        assertEquals(8, ImageSampler.computeSampleSize(context, file.getPath(), R.drawable.share_icon, 120f));
        assertEquals(4, ImageSampler.computeSampleSize(context, null, R.drawable.share_icon, 12f));
        // No path and resource id 0 leave nothing to measure, and the expected result is 0.
        assertEquals(0, ImageSampler.computeSampleSize(context, null, 0, 12f));
    }

    @Test
    public void transactionIsPrefixThenTime() {
        // The id is the prefix followed only by digits; a null prefix leaves just the digits.
        assertTrue(ShareManager.createTransaction("img").matches("img\\d+"));
        assertTrue(ShareManager.createTransaction(null).matches("\\d+"));
    }

    @Test
    public void compressHelpersWritePngAndJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        byte[] png = ShareManager.compressBitmapPng(bitmap, 90);
        byte[] jpeg = ShareManager.compressBitmapJpeg(bitmap);
        // Only the first byte of each signature is checked: 0x89 opens a PNG and 0xFF a JPEG.
        // Decoding the JPEG back confirms the 6-pixel width survived.
        assertEquals((byte) 0x89, png[0]);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals(6, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void textureUtilsMakeATextureAndUploadToIt() {
        int first = TextureUtils.createTexture(new TextureConfig());
        int second = TextureUtils.createTexture(new TextureConfig());
        // Two creations must give distinct texture names.
        assertNotEquals(first, second);
        TextureUtils.uploadBitmap(first, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The test passes only if uploading a null bitmap returns without throwing.
        TextureUtils.uploadBitmap(first, null);
    }

    @Test
    public void nullStubNeverReturns() {
        // unsupported() is expected to end in a NullPointerException rather than return.
        assertThrows(NullPointerException.class, () -> new NullStub().unsupported());
    }
}
