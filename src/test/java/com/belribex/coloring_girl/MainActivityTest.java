/*
 * Checks MainActivity's start-up gate. A launcher start as task root sets up the SDK and serves
 * all three channels. A launcher start that is not the task root finishes at once and sets up
 * neither.
 */
package com.belribex.coloring_girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.sdk.core.setup.SdkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] CHANNELS = {"com.belribex/share_helper", "com.belribex/ad_pangolin", "com.belribex/mask_render"};
    private ActivityController<MainActivity> controller;

    @Before
    public void clearSdk() {
        // appKey is static, so it is cleared before each test to show whether this particular
        // launch set it.
        SdkInitializer.appKey = null;
    }

    @After
    public void end() {
        controller.destroy();
    }

    @Test
    public void launcherStartSetsUpSdkAndServesEveryChannel() {
        DartSide app = DartSide.launch();
        controller = app.controller;

        assertEquals("YOUR_APP_KEY", SdkInitializer.appKey);
        assertFalse(app.activity.isFinishing());
        for (String channel : CHANNELS) {
            // An unknown method answering notImplemented shows that a handler is registered on the
            // channel.
            assertTrue(channel, app.call(channel, "noSuchMethod", null).notImplemented);
        }
    }

    @Test
    public void duplicateLauncherInstanceFinishesWithoutSdkOrChannels() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The activity is marked as not task root before create, so its very first check already
        // sees it; only create runs, not the full setup.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        DartSide app = new DartSide(controller);
        assertTrue(app.activity.isFinishing());
        assertNull(SdkInitializer.appKey);
        for (String channel : CHANNELS) {
            // With no handler on a channel, the call ends in MissingPluginException.
            assertEquals(channel, "MissingPluginException", app.call(channel, "noSuchMethod", null).errorCode);
        }
    }
}
