/*
 * Prints one line per call, showing channel, method and reply, plus one line with the ad events
 * collected meanwhile. Nothing is asserted, so the run fails only if a call throws.
 */
package com.belribex.coloring_girl;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example: starts the app from the launcher and plays the Dart side, calling each
 * channel once and printing the replies and events. Run it with
 * mvn -B -q test -Dtest=AppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppExample {

    /**
     * Encodes a blank bitmap of the given size as lossless PNG bytes, the form in which the mask
     * render channel takes its images.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void print(DartSide app, String channel, String method, Map<String, Object> arguments) {
        DartSide.Reply reply = app.call(channel, method, arguments);
        // Byte-array replies such as the progress image are shown by length rather than dumped,
        // and a notImplemented answer is printed by name.
        Object value = reply.value instanceof byte[] ? ((byte[]) reply.value).length + " PNG bytes" : reply.value;
        System.out.println(channel + " " + method + " -> " + (reply.notImplemented ? "notImplemented" : value));
    }

    @Test
    public void run() {
        DartSide app = DartSide.launch();
        print(app, "com.belribex/share_helper", "checkInstall", DartSide.args("platform", 1));
        print(app, "com.belribex/ad_pangolin", "initialize", DartSide.args("appId", "5000000", "appName", "coloring"));
        print(app, "com.belribex/ad_pangolin", "showRewardedVideo", DartSide.args("codeId", "945000000", "userId", "user"));
        System.out.println("com.belribex/ad_pangolin events: " + app.events);
        // A 4 x 4 canvas limited to one cache texture; no progress or background image is passed.
        print(app, "com.belribex/mask_render", "init", DartSide.args("regionImage", png(4, 4), "activeImage", png(2, 2),
                "width", 4, "height", 4, "maxCacheTexture", 1));
        print(app, "com.belribex/mask_render", "getProgressImage", null);
        app.controller.destroy();
    }
}
