/*
 * Routes share requests to two messaging SDKs and reports their outcome back through one of two
 * callback interfaces. A single shared instance, built by getInstance and dropped by release,
 * registers a WXShareReceiver at construction and holds the pending callback between a share call
 * and its result. Platforms 1 and 2 take the shareToQQ path, whose outcome comes back through
 * QQListener after forwardActivityResult passes on the activity result. Platforms 3 and 4 take the
 * shareToWeChat path, whose outcome arrives as a string in onShareResult. Each pending callback
 * fires at most once and is then cleared.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.plugin.sharehelper.DrawableRes;
import com.plugin.sharehelper.StringRes;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belribex.third_helper.share.WXShareReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareManager implements WXShareReceiver.ShareResultListener {

    /**
     * Outcome callback for the platform 1 and 2 path; onError carries a message taken from the
     * error object QQListener receives.
     */
    public interface ShareCallback {
        void onSuccess();

        void onError(String msg);

        void onCancel();
    }

    /**
     * Outcome callback for the platform 3 and 4 path; errors carry no message here.
     */
    public interface ShareListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public volatile static ShareManager instance;

    public WXShareReceiver receiver;
    /**
     * Pending callback for the current platform 1 or 2 share; overwritten by each new shareToQQ
     * call and set to null once it fires.
     */
    public ShareCallback shareCallback;
    /**
     * Pending listener for the current platform 3 or 4 share; cleared by onShareResult or
     * clearShareListener, whichever runs first.
     */
    public ShareListener shareListener;
    public QQListener qqListener = new QQListener();

    /**
     * Registers the receiver right away, so every instance must later be paired with unregister on
     * the same activity, as release does.
     */
    public ShareManager(final Activity activity) {
        receiver = new WXShareReceiver();
        receiver.setShareResultListener(this);
        WXShareReceiver.register(activity, receiver);
    }

    /**
     * Unregisters before dropping the reference, so the next getInstance builds a fresh manager
     * and receiver.
     */
    public static void release(final Activity activity) {
        if (null != instance) {
            instance.unregister(activity);
            instance = null;
        }
    }

    /**
     * Creates the instance only on the first call; later calls ignore the activity argument and
     * return the existing manager.
     */
    public static ShareManager getInstance(final Activity activity) {
        if (null == instance) {
            synchronized (ShareManager.class) {
                if (null == instance) {
                    instance = new ShareManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Hands each outcome to the pending shareCallback once and then clears it, so a late or
     * repeated event finds no callback and is ignored.
     */
    public class QQListener implements c.h.e.b_2 {
        @Override
        public void onComplete(Object o) {
            if (null != shareCallback) {
                shareCallback.onSuccess();
                shareCallback = null;
            }
        }

        @Override
        public void onError(c.h.e.d_2 qqUiError) {
            if (null != shareCallback) {
                shareCallback.onError(qqUiError.ʼ);
                shareCallback = null;
            }
        }

        @Override
        public void onCancel() {
            if (null != shareCallback) {
                shareCallback.onCancel();
                shareCallback = null;
            }
        }
    }

    public final void unregister(final Activity activity) {
        if (null != receiver) {
            WXShareReceiver.unregister(activity, receiver);
        }
    }

    /**
     * Builds a transaction label from the prefix plus the current time in milliseconds, so a
     * "webpage" share at 1700000000000 ms gets "webpage1700000000000"; a null prefix gives the
     * bare number.
     */
    public static String createTransaction(String prefix) {
        return null == prefix ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
    }

    /**
     * Only request codes 10103 and 10104 are passed on, both with qqListener; any other code is
     * ignored.
     */
    public void forwardActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 10103) {
            c.h.e.c_2.ʻ(requestCode, resultCode, intent, qqListener);
        } else if (requestCode == 10104) {
            c.h.e.c_2.ʻ(requestCode, resultCode, intent, qqListener);
        }
    }

    /**
     * Fires onCancel for a platform 3 or 4 share that is still pending; a result that arrives
     * after this finds no listener and is dropped.
     */
    public void clearShareListener() {
        if (null != shareListener) {
            shareListener.onCancel();
            shareListener = null;
        }
    }

    /**
     * Checks the package matching the platform: 1 and 2 share one package, 3 and 4 share another,
     * and 5 and 7 each have their own. Platform 6 uses a one-argument check, and any other value
     * returns false.
     */
    public static boolean isAppInstalled(Activity activity, final int platform) {

        boolean isInstalled = false;

        switch (platform) {
            case 1:
            case 2:
                isInstalled = AppInstallChecker.isInstalled(activity, "com.tencent.mobileqq");
                break;
            case 3:
            case 4:
                isInstalled = AppInstallChecker.isInstalled(activity, "com.tencent.mm");
                break;
            case 7:
                isInstalled = AppInstallChecker.isInstalled(activity, "com.sina.weibo");
                break;
            case 5:
                isInstalled = AppInstallChecker.isInstalled(activity, "com.ss.android.ugc.aweme");
                break;
            case 6:
                isInstalled = AppInstallChecker.isInstalled(activity);
                break;
        }

        return isInstalled;
    }

    /**
     * Only platforms 1 to 4 are handled; any other value calls nothing, so neither the callback
     * nor the listener is stored or invoked.
     */
    public void share(final Activity activity,
                      final int platform, final int type,
                      final Map<String, String> params,
                      final ShareCallback callback, final ShareListener listener) {

        if (platform == 1 || platform == 2) {
            shareToQQ(activity, platform, type, params, callback);
        } else if (platform == 3 || platform == 4) {
            shareToWeChat(activity, platform, type, params, listener);
        }

    }

    /**
     * Keys read from the params map by both share paths; SharePlugin fills any missing key with an
     * empty string before calling share.
     */
    public static String keyContent = "share_key_content";

    public static String keyAppName = "share_key_app_name";

    public static String keyTitle = "share_key_title";

    public static String keyText = "share_key_text";

    public static String keyDescription = "share_key_description";

    public static String keyThumb = "share_key_thumb";

    public final void shareToQQ(final Activity activity,
                                final int platform, final int type,
                                final Map<String, String> params,
                                final ShareCallback callback) {

        String content = params.get(keyContent);

        String appName = params.get(keyAppName);

        String title = params.get(keyTitle);

        String text = params.get(keyText);

        String description = params.get(keyDescription);

        String thumb = params.get(keyThumb);

        // Stored before the share starts so QQListener can report its outcome.
        shareCallback = callback;

        String qqShareId = activity.getString(StringRes.qq_app_id);

        c.h.e.c_2 api = c.h.e.c_2.ʻ(qqShareId, activity);

        Bundle bundle = new Bundle();

        // Type 1 shares a link: content is the target URL and thumb an optional local image. An
        // empty thumb gives new File(""), which does not exist, so no image key is added.
        if (1 == type) {
            bundle.putString("targetUrl", content);
            bundle.putString("title", title);
            bundle.putString("summary", text);
            File imageFile = new File(thumb);
            if (imageFile.exists()) {
                bundle.putString("imageLocalUrl",
                        imageFile.getAbsolutePath());
            }

            bundle.putInt("req_type", 1);
            // Platform 2 differs from platform 1 only in the extra cflag value on this link share.
            if (platform == 2) {
                bundle.putInt("cflag", 1);
            }
            api.ʼ(activity, bundle, qqListener);
        } else if (2 == type) {
            // Platform 1 sends the image path with req_type 5; platform 2 wraps the same path in a
            // one-item list with req_type 3 and sends it through the api's other method.
            if (platform == 1) {
                bundle.putString("imageLocalUrl", content);
                bundle.putString("appName", appName);
                bundle.putString("title", title);
                bundle.putInt("req_type", 5);

                api.ʼ(activity, bundle, qqListener);
            } else {
                ArrayList<String> shareImages = new ArrayList<>();
                shareImages.add(content);
                bundle.putInt("req_type", 3);
                bundle.putString("summary", title);
                bundle.putStringArrayList("imageUrl", shareImages);
                api.ʻ(activity, bundle, qqListener);
            }

        } else if (3 == type) {
            // Type 3 skips the SDK and hands the video file to a matching activity in the other
            // app through a system share intent.
            shareVideoToApp(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", content);
        }

    }

    public final void shareToWeChat(final Activity activity,
                                    final int platform, final int type,
                                    final Map<String, String> params,
                                    final ShareListener listener) {

        String content = params.get(keyContent);

        String appName = params.get(keyAppName);

        String title = params.get(keyTitle);

        String text = params.get(keyText);

        String description = params.get(keyDescription);

        // The api is created and registered with the app id on every call, and no instance is kept
        // between shares.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(StringRes.wx_app_id), true);

        api.registerApp(activity.getString(StringRes.wx_app_id));

        // Stored before sendReq so onShareResult can report the outcome that comes back through
        // the receiver.
        shareListener = listener;

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        if (1 == type) {
            final WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = content;

            WXMediaMessage message = new WXMediaMessage(webpageObject);
            message.title = title;
            message.description = text;

            // thumb
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The thumbnail is decoded from the bundled share_icon with its longer side divided by
            // 120; a 600 px icon gives inSampleSize 5.
            options.inSampleSize = ImageSampler.computeSampleSize(activity, null, DrawableRes.share_icon, 120f);
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.share_icon, options);
            if (null != bitmap) {
                message.thumbData = compressBitmapJpeg(bitmap);
            }
            req.transaction = ShareManager.createTransaction("webpage");
            req.message = message;
        } else if (2 == type) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(content);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = imageObject;
            message.title = title;

            // thumb
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This thumbnail comes from the shared image itself, scaled by 85: a 4000x3000 photo
            // gives 4000 / 85 = 47. An image under 85 px gives 0, which the decoder treats as 1.
            options.inSampleSize = ImageSampler.computeSampleSize(activity, content, 0, 85f);
            Bitmap bitmap = BitmapFactory.decodeFile(content, options);
            if (null != bitmap) {
                message.thumbData = compressBitmapPng(bitmap, 90);
            }

            req.transaction = ShareManager.createTransaction("img");
            req.message = message;
        } else if (3 == type) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = content;

            WXMediaMessage message = new WXMediaMessage(video);
            message.mediaObject = video;
            message.title = title;

            // thumb
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.share_icon);
            if (null != bitmap) {
                message.thumbData = compressBitmapPng(bitmap, 90);
            }

            req.transaction = ShareManager.createTransaction("video");
            req.message = message;
            // This scene is overwritten below whenever platform is 3 or 4.
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // Platform 3 sends to a chat and platform 4 to the timeline; for a type other than 1 to 3
        // the request is sent with no message.
        if (platform == 3) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (platform == 4) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);

    }

    /**
     * Compresses the whole bitmap into an in-memory buffer and returns its bytes for use as
     * thumbData.
     */
    public static byte[] compressBitmapPng(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

        return baos.toByteArray();
    }

    public static byte[] compressBitmapJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        return baos.toByteArray();
    }

    public static void shareVideoToApp(Activity mContext, String packageName, String className, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean handled = false;
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(packageName) && info.activityInfo.name.contains(className)) {
                handled = true;
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(videoPath)));
                intent.setPackage(info.activityInfo.packageName);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                break;
            }
        }
        if (handled) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onShareResult(String text) {
        if (null != shareListener) {
            if ("0".equals(text)) {
                shareListener.onSuccess();
            } else if ("1".equals(text)) {
                shareListener.onCancel();
            } else {
                shareListener.onError();
            }
            shareListener = null;
        }
    }
}
