// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): no network, no real ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static Context initContext;

    public static void init(Context context, TTAdConfig adConfig) {
        initContext = context.getApplicationContext();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** Whether init was called for this context's application. */
    static boolean isInitialized(Context context) {
        return initContext != null && initContext == context.getApplicationContext();
    }
}
