// Replacement for the QQ open SDK's API (the SDK is not served here): a share starts QQ for a
// result with the request as extras, and the activity result goes back to the listener.
package c.h.e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class c_2 {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private c_2(String appId) {
        this.appId = appId;
    }

    public static c_2 ʻ(String appId, Context context) {
        return new c_2(appId);
    }

    /** Shares to QQ. */
    public void ʼ(Activity activity, Bundle params, b_2 listener) {
        start(activity, params, listener, REQUEST_QQ_SHARE);
    }

    /** Shares to QZone. */
    public void ʻ(Activity activity, Bundle params, b_2 listener) {
        start(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    /** Hands a share's activity result to the listener. */
    public static boolean ʻ(int requestCode, int resultCode, Intent data, b_2 listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new d_2("share failed: result " + resultCode));
        }
        return true;
    }

    private void start(Activity activity, Bundle params, b_2 listener, int requestCode) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new d_2("QQ is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params);
        activity.startActivityForResult(intent.putExtra("appid", appId), requestCode);
    }
}
