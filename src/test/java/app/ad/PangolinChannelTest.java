/*
 * Drives the Pangolin ad channel from the Dart end. It checks that every call is answered at once
 * with null, and that outcomes come back only as events recorded by DartSide.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belribex.coloring_girl.DartSide;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PangolinChannelTest {

    private static final String CHANNEL = "com.belribex/ad_pangolin";
    private DartSide app;

    @Before
    public void start() {
        app = DartSide.launch();
    }

    @After
    public void end() {
        app.controller.destroy();
    }

    /**
     * Each method on this channel is expected to reply synchronously with a null value, so results
     * are read from app.events instead.
     */
    private DartSide.Reply call(String method, String key, String value) {
        DartSide.Reply reply = app.call(CHANNEL, method, DartSide.args(key, value));
        assertTrue(reply.answered);
        assertNull(reply.value);
        return reply;
    }

    @Test
    public void rewardedVideoOpensRewardsAndCloses() {
        call("initialize", "appId", "5000000");
        call("showRewardedVideo", "codeId", "945000000");
        // Initializing first and then passing a codeId gives the full open, reward and close
        // sequence, each event carrying no arguments.
        assertEquals(Arrays.asList("onRewardedVideoAdOpened", "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed"), app.events);
    }

    @Test
    public void rewardedVideoFailsWithoutInitializeOrCodeId() {
        call("showRewardedVideo", "codeId", "945000000");
        call("initialize", "appId", "5000000");
        call("showRewardedVideo", "userId", "user");
        // Showing before initialize and showing with only a userId each yield one failure event,
        // whose arguments print as a map containing errorCode and errorMessage.
        assertEquals(2, app.events.size());
        for (String event : app.events) {
            assertTrue(event, event.startsWith("onRewardedVideoAdShowFailed {") && event.contains("errorCode=") && event.contains("errorMessage="));
        }
    }
}
