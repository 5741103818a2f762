/*
 * Drives the mask render channel with small PNGs and checks the texture ids it returns. init
 * replies with the main surface id. The dequeue calls hand out at most maxCacheTexture cache
 * surfaces and reply null when none is free. The release calls make a surface available again
 * under its old id.
 */
package mask.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.belribex.coloring_girl.DartSide;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskRenderChannelTest {

    private static final String CHANNEL = "com.belribex/mask_render";
    private DartSide app;

    @Before
    public void start() {
        app = DartSide.launch();
    }

    @After
    public void end() {
        app.controller.destroy();
    }

    private static byte[] png(int width, int height, int leftColor, int rightColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels with x below width / 2 take leftColor; for width 4, columns 0 and 1 are
                // left and 2 and 3 are right.
                bitmap.setPixel(x, y, x < width / 2 ? leftColor : rightColor);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Object call(String method, Object... keysAndValues) {
        DartSide.Reply reply = app.call(CHANNEL, method, DartSide.args(keysAndValues));
        // Rejects errors, notImplemented and pending replies alike, so a null return means the
        // channel really replied null.
        assertTrue(method + " answered", reply.answered && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    /** Inits an 8 x 4 canvas with a 4 x 2 progress image, white on the left and black on the right. */
    private long init(boolean withBackground) {
        // The region image is red left and blue right, the background is solid green when used,
        // and maxCacheTexture 2 caps the cache surfaces the tests below can take.
        Object id = call("init", "regionImage", png(4, 2, Color.RED, Color.BLUE),
                "background", withBackground ? png(4, 2, Color.GREEN, Color.GREEN) : null,
                "activeImage", png(2, 2, Color.GRAY, Color.GRAY),
                "progress", png(4, 2, Color.WHITE, Color.BLACK),
                "width", 8, "height", 4, "maxCacheTexture", 2);
        assertNotNull(id);
        return (Long) id;
    }

    @Test
    public void initRepliesMainSurfaceIdWithAndWithoutBackground() {
        // The second init runs on a newly launched app, so both calls expect the same id 0.
        assertEquals(0L, init(true));
        app.controller.destroy();
        app = DartSide.launch();
        assertEquals(0L, init(false));
    }

    @Test
    public void resumePauseAndDestroyReplyNullAndDestroyFreesTheSurfaces() {
        init(false);
        assertNull(call("resume"));
        assertNull(call("pause"));
        assertNull(call("destroy"));
        // After destroy, a fill preview finds no surface to use and replies null.
        assertNull(call("dequeueFillRegion", "regionRed", 1, "regionGreen", 2, "regionBlue", 3));
    }

    @Test
    public void fillRegionPreviewsUseFreeCacheSurfacesUntilReleased() {
        long main = init(false);
        // The region color selects what to fill; the color keys are optional, as this first call
        // leaves them out.
        Object first = call("dequeueFillRegion", "regionRed", 255, "regionGreen", 0, "regionBlue", 0);
        Object second = call("dequeueFillRegion", "regionRed", 0, "regionGreen", 0, "regionBlue", 255,
                "colorRed", 10, "colorGreen", 20, "colorBlue", 30);
        assertNotNull(first);
        assertNotNull(second);
        assertNotEquals(main, first);
        assertNotEquals(main, second);
        assertNotEquals(first, second);
        // Both cache surfaces are now taken, so a third preview replies null.
        assertNull(call("dequeueFillRegion", "regionRed", 1, "regionGreen", 1, "regionBlue", 1));

        // The id arrives as a Long but is sent back as an int; releasing frees that surface, so
        // the next dequeue returns the same id.
        assertNull(call("releaseRegion", "textureId", (int) (long) (Long) second));
        assertEquals(second, call("dequeueFillRegion", "regionRed", 1, "regionGreen", 1, "regionBlue", 1));
    }

    @Test
    public void groupHighlightsUseFreeCacheSurfacesUntilReleased() {
        long main = init(true);
        Object first = call("dequeueActivateGroup", "red", 51);
        Object second = call("dequeueActivateGroup", "red", 102);
        assertNotEquals(main, first);
        assertNotEquals(main, second);
        assertNotEquals(first, second);
        // With two highlights held, a third gets null, even for a group already shown.
        assertNull(call("dequeueActivateGroup", "red", 51));

        assertNull(call("releaseActivateGroup", "textureId", (int) (long) (Long) first));
        assertEquals(first, call("dequeueActivateGroup", "red", 51));
    }

    @Test
    public void fillRegionAndActiveGroupRenderOnTheMainSurface() {
        init(true);
        // These render on the main surface and reply null rather than a texture id.
        assertNull(call("activeGroup", "red", 51));
        assertNull(call("fillRegion", "regionRed", 255, "regionGreen", 0, "regionBlue", 0,
                "colorRed", 0, "colorGreen", 255, "colorBlue", 0));
        assertNull(call("fillRegion", "regionRed", 0, "regionGreen", 0, "regionBlue", 255));
    }

    @Test
    public void progressImageIsThePngOfTheCanvas() {
        init(false);
        byte[] bytes = (byte[]) call("getProgressImage");
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The PNG has the 8 x 4 canvas size, not the 4 x 2 progress size.
        assertEquals(8, image.getWidth());
        assertEquals(4, image.getHeight());
        // Canvas pixel (1, 1) lies in the left half and (6, 2) in the right, so they keep the
        // progress image's white and black.
        assertEquals(Color.WHITE, image.getPixel(1, 1));
        assertEquals(Color.BLACK, image.getPixel(6, 2));
    }
}
