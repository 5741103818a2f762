/*
 * Runs the share channel end to end. Helpers fake installed apps through the shadow
 * PackageManager, call checkInstall and share as Dart would, and read the answer map. QQ shares
 * start an activity for result and stay unanswered until that result arrives. WeChat shares launch
 * WeChat and wait for WXEntryActivity's broadcast or for the app to resume. Per the assertions,
 * platforms 1 and 2 reach QQ (2 as Qzone), 3 and 4 reach WeChat, and types 1, 2 and 3 are web
 * page, image and video.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.belribex.coloring_girl.DartSide;
import com.belribex.coloring_girl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareChannelTest {

    private static final String CHANNEL = "com.belribex/share_helper";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";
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
     * Registers bare package info with the shadow PackageManager; no activities are added for it.
     */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (WECHAT.equals(packageName)) {
            // The WeChat SDK sends only to an app signed as WeChat is.
            Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            // setAccessible lets the test read the SDK's private field, and get(null) works
            // because the field is static.
            signature.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        }
        shadowOf(app.activity.getPackageManager()).installPackage(info);
    }

    /**
     * Builds the nested arguments Dart sends: platform and type as ints, plus a params map holding
     * only content and title.
     */
    private DartSide.Reply share(int platform, int type, String content) {
        Map<String, String> params = new HashMap<>();
        params.put(ShareManager.keyContent, content);
        params.put(ShareManager.keyTitle, "title");
        return app.call(CHANNEL, "share", DartSide.args("platform", platform, "type", type, "params", params));
    }

    /**
     * checkInstall replies with a map whose result entry is the string "true" or "false", not a
     * boolean.
     */
    private String checkInstall(Integer platform) {
        return (String) ((Map<?, ?>) app.call(CHANNEL, "checkInstall", DartSide.args("platform", platform)).value).get("result");
    }

    /**
     * Share replies are maps whose share_status holds SUCCESS, CANCEL or ERROR in the cases below.
     */
    private static Object status(DartSide.Reply reply) {
        return ((Map<?, ?>) reply.value).get("share_status");
    }

    @Test
    public void checkInstallAnswersPerPlatform() throws Exception {
        install(QQ);
        // With only QQ installed, platforms 1 and 2 report true, while platform 3 and a missing
        // platform report false instead of failing.
        assertEquals("true", checkInstall(1));
        assertEquals("true", checkInstall(2));
        assertEquals("false", checkInstall(3));
        assertEquals("false", checkInstall(null));
    }

    @Test
    public void qqShareRepliesFromQqActivityResult() throws Exception {
        install(QQ);
        // Each pass shares again and feeds back one result code, pairing RESULT_OK with SUCCESS,
        // RESULT_CANCELED with CANCEL and RESULT_FIRST_USER with ERROR.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
        String[] statuses = {"SUCCESS", "CANCEL", "ERROR"};
        for (int i = 0; i < results.length; i++) {
            DartSide.Reply reply = share(1, 1, "https://example.com/page");
            ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            assertEquals(QQ, started.intent.getPackage());
            // A plain QQ web share is expected to use request code 10103, carry the URL as
            // targetUrl, set req_type 1 and leave out cflag.
            assertEquals(10103, started.requestCode);
            assertEquals("https://example.com/page", started.intent.getStringExtra("targetUrl"));
            assertEquals(1, started.intent.getIntExtra("req_type", 0));
            assertFalse(started.intent.hasExtra("cflag"));
            // The reply stays pending while QQ is in front; only the activity result completes it.
            assertFalse(reply.answered);

            // receiveResult feeds the result back to the activity under the request code it was
            // started with, and that is what answers the pending reply.
            shadowOf(app.activity).receiveResult(started.intent, results[i], new Intent());
            assertEquals(statuses[i], status(reply));
        }
    }

    @Test
    public void qqShareAfterAConfigurationChangeGoesThroughTheNewActivity() throws Exception {
        install(QQ);
        PluginRegistry plugins = app.activity.getFlutterEngine().getPlugins();
        // Detaching for a configuration change and then reattaching to a fresh activity mimics a
        // rotation, so QQ must be started from the new activity.
        plugins.detachFromActivityForConfigChanges();
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        plugins.reattachToActivityForConfigChanges(rotated);

        DartSide.Reply reply = share(1, 1, "https://example.com/page");
        ShadowActivity.IntentForResult started = shadowOf(rotated).getNextStartedActivityForResult();
        // The result is delivered through the plugin registry with the request code the new
        // activity recorded.
        plugins.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("SUCCESS", status(reply));
    }

    @Test
    public void qzoneWebPageCarriesCflag() throws Exception {
        install(QQ);
        share(2, 1, "https://example.com/page");
        Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // Platform 2 with a web page is expected to carry cflag 1, which the platform 1 share
        // leaves out.
        assertEquals(1, started.getIntExtra("cflag", 0));
    }

    @Test
    public void imageGoesToQqAsLocalImageAndToQzoneAsImageList() throws Exception {
        install(QQ);
        share(1, 2, "/sdcard/picture.png");
        ShadowActivity.IntentForResult toQq = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(10103, toQq.requestCode);
        // An image to QQ keeps request code 10103 but uses req_type 5 and a single local path.
        assertEquals(5, toQq.intent.getIntExtra("req_type", 0));
        assertEquals("/sdcard/picture.png", toQq.intent.getStringExtra("imageLocalUrl"));

        share(2, 2, "/sdcard/picture.png");
        ShadowActivity.IntentForResult toQzone = shadowOf(app.activity).getNextStartedActivityForResult();
        // The same image to Qzone uses request code 10104, req_type 3, and the path wrapped in a
        // one-element list under imageUrl.
        assertEquals(10104, toQzone.requestCode);
        assertEquals(3, toQzone.intent.getIntExtra("req_type", 0));
        assertEquals(Arrays.asList("/sdcard/picture.png"), toQzone.intent.getStringArrayListExtra("imageUrl"));
    }

    @Test
    public void qqNotInstalledRepliesError() {
        // Nothing is installed, so the reply is already ERROR with a message before any activity
        // starts.
        DartSide.Reply reply = share(1, 1, "https://example.com/page");
        assertEquals("ERROR", status(reply));
        assertEquals("QQ is not installed", ((Map<?, ?>) reply.value).get("share_msg"));
    }

    @Test
    public void videoToQqIsSentWithAContentUri() {
        ResolveInfo jump = new ResolveInfo();
        jump.activityInfo = new ActivityInfo();
        jump.activityInfo.packageName = QQ;
        jump.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), jump);

        share(1, 3, new File(app.activity.getFilesDir(), "clip.mp4").getPath());
        // This share is started with startActivity, not for result, so it is read from the plain
        // started-activity queue.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(jump.activityInfo.name, started.getComponent().getClassName());
        Uri stream = started.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file path arrives as a content URI under the app's FileProvider authority rather
        // than as a file path.
        assertEquals("com.belribex.coloring_girl.fileprovider", stream.getAuthority());
    }

    private SendMessageToWX.Req sentToWeChat() {
        // WeChat receives the serialized request in the launch intent's extras; fromBundle
        // rebuilds it so its scene can be checked.
        Intent sent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    @Test
    public void weChatShareRepliesFromWxEntryActivity() throws Exception {
        install(WECHAT);
        DartSide.Reply reply = share(3, 1, "https://example.com/page");
        SendMessageToWX.Req req = sentToWeChat();
        // Platform 3 shares to the chat session scene and, as with QQ, leaves the reply pending.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertFalse(reply.answered);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        BaseResp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // The broadcast is queued on the main looper, which must be idled before the receiver can
        // answer the reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUCCESS", status(reply));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatShareIsCancelledWhenTheAppResumesFirst() throws Exception {
        install(WECHAT);
        DartSide.Reply reply = share(4, 2, "/sdcard/picture.png");
        // Platform 4 with an image targets the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentToWeChat().scene);
        // Pausing and resuming the main activity before any WeChat callback turns the pending
        // reply into CANCEL.
        app.controller.pause().resume();
        assertEquals("CANCEL", status(reply));
    }
}
