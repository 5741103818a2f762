// Stand-in for the Pangle ad SDK's loader (an ad service, not rebuilt here): a load fails before
// init or without a code id, and otherwise gives a stand-in ad at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (context == null || !TTAdSdk.isInitialized(context)) {
            listener.onError(4000, "ad sdk is not initialized");
        } else if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            listener.onError(40006, "code id is missing");
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        }
    }
}
