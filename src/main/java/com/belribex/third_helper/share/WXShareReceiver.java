/*
 * Delivers a WeChat share outcome to whoever holds the receiver. register adds it for the result
 * action in non-exported mode, and WXEntryActivity broadcasts the text. onReceive forwards that
 * text to the listener until unregister removes the receiver.
 */
package com.belribex.third_helper.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Receives the WeChat share result that WXEntryActivity broadcasts and hands its text to the
 * listener.
 */
public class WXShareReceiver extends BroadcastReceiver {

    public static final String ACTION_SHARE_RESULT = "com.belribex.third_helper.share.WX_SHARE_RESULT";
    public static final String EXTRA_RESULT = "result";

    public interface ShareResultListener {
        void onShareResult(String text);
    }

    /**
     * Public and settable at any time; results that arrive while it is null are dropped.
     */
    public ShareResultListener listener;

    public void setShareResultListener(ShareResultListener listener) {
        this.listener = listener;
    }

    public static void register(Activity activity, WXShareReceiver receiver) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app, which
        // WXEntryActivity's package-scoped intent satisfies.
        ContextCompat.registerReceiver(activity, receiver, new IntentFilter(ACTION_SHARE_RESULT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregister(Activity activity, WXShareReceiver receiver) {
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != listener) {
            // Passes null when the intent carries no result extra.
            listener.onShareResult(intent.getStringExtra(EXTRA_RESULT));
        }
    }
}
