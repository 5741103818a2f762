/*
 * Answers install questions through the activity's PackageManager: one overload looks up a named
 * package by whether the lookup throws, the other asks whether any activity resolves a generic
 * send intent for any MIME type.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Whether a share target is installed on this device.
 */
public class AppInstallChecker {

    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 requests no extra package details, because only whether the lookup throws
            // matters.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether any installed app takes an ACTION_SEND share, i.e. the system share sheet. */
    public static boolean isInstalled(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*");
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
