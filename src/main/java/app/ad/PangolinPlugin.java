/*
 * Bridges a Flutter method channel to the ad SDK so Dart code can initialize it and show rewarded
 * video ads. Engine attachment creates the channel and stores the application context. Activity
 * attachment supplies the Activity that ads are shown in and that UI-thread posts run on. An
 * "initialize" call configures the SDK, and "showRewardedVideo" loads an ad, shows it once cached
 * and replies at once. Later load, show, click, close, completion and error events go back to Dart
 * as channel method invocations, and any other method name is answered as not implemented.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered with the Flutter engine; the three public fields are shared state set by the
 * lifecycle callbacks and read by the ad callbacks.
 */
public class PangolinPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Created in attachToEngine; it both receives calls from Dart and pushes ad events back, so it
     * must exist before any ad callback fires.
     */
    public MethodChannel channel;
    /**
     * Application context from the engine binding, used for SDK init, permission requests and
     * creating the ad loader.
     */
    public Context context;
    /**
     * Set on activity attach and on config-change reattach; the detach callbacks leave it
     * untouched, so it keeps the last Activity.
     */
    public Activity activity;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Delegates so the same setup can also be done by calling attachToEngine directly with a
        // context and messenger.
        attachToEngine(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Stops dispatching calls to this handler; the channel field itself is kept.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initialize": {
                String appId = call.argument("appId");
                String appName = call.argument("appName");
                // Boxed Boolean so a missing argument arrives as null; initSdk turns null into
                // false.
                Boolean isDebug = call.argument("isDebug");
                initSdk(appId, appName, isDebug);
                // Replies once TTAdSdk.init returns; no initialization outcome is passed back to
                // Dart.
                result.success(null);
                break;
            }
            case "showRewardedVideo": {
                String codeId = call.argument("codeId");
                String userId = call.argument("userId");
                // Fetches the shared manager that initSdk configured; each call builds a fresh
                // loader from it.
                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                // Request permissions if needed before loading
                ttAdManager.requestPermissionIfNecessary(context);
                TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
                // Presentation parameters
                AdSlot adSlot = new AdSlot.Builder()
                    // Ad position ID
                    .setCodeId(codeId)
                    .setSupportDeepLink(false)
                    // User id for reward ads
                    .setUserID(userId)
                    // Portrait
                    .setOrientation(1)
                    .build();
                // Loading is asynchronous; the listener's callbacks deliver the outcome after this
                // method has already replied to Dart.
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    // Holds the loaded ad between onRewardVideoAdLoad and onRewardVideoCached; it
                    // starts null.
                    private TTRewardVideoAd ttRewardVideoAd;

                    @Override
                    public void onError(final int code, final String message) {
                        // Load failures carry the SDK's code and message under the same event name
                        // as playback failures, so Dart sees both as onRewardedVideoAdShowFailed.
                        activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Object> errorInfo = new HashMap<String, Object>();
                                    errorInfo.put("errorCode", code);
                                    errorInfo.put("errorMessage", message);
                                    channel.invokeMethod("onRewardedVideoAdShowFailed", errorInfo);
                                }
                            }
                        );
                    }

                    // Show the ad once its video is cached
                    @Override
                    public void onRewardVideoCached() {
                        // Relies on onRewardVideoAdLoad having stored the ad first and on activity
                        // having been attached, since showing needs a host Activity.
                        ttRewardVideoAd.showRewardVideoAd(activity);
                        // Drops the reference once shown; the interaction listener already set on
                        // the ad keeps sending events.
                        this.ttRewardVideoAd = null;
                    }

                    // Keep the loaded ad and forward its interactions to Flutter
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        this.ttRewardVideoAd = ad;
                        // Each callback below posts to the UI thread before invoking the channel,
                        // because Flutter channel calls are made from the platform main thread.
                        this.ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdVideoBarClick() {
                                activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            channel.invokeMethod("onRewardedVideoAdClicked", null);
                                        }
                                    }
                                );
                            }

                        @Override
                        public void onAdShow() {
                            activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        channel.invokeMethod("onRewardedVideoAdOpened", null);
                                    }
                                }
                            );
                        }

                        @Override
                        public void onAdClose() {
                            activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        channel.invokeMethod("onRewardedVideoAdClosed", null);
                                    }
                                }
                            );
                        }

                        @Override
                        public void onVideoError() {
                            activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> errorInfo = new HashMap<String, Object>();
                                        // Playback errors carry no SDK code, so a fixed -1 sets
                                        // them apart from load errors reported through onError.
                                        errorInfo.put("errorCode", -1);
                                        errorInfo.put("errorMessage", "视频播放错误");
                                        channel.invokeMethod("onRewardedVideoAdShowFailed", errorInfo);
                                    }
                                }
                            );
                        }

                        @Override
                        public void onVideoComplete() {
                            activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Completion of the video, not onRewardVerify, is what
                                        // Dart receives as the reward event.
                                        channel.invokeMethod("onRewardedVideoAdRewarded", null);
                                    }
                                }
                            );
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    }
                });
                // Replies right away with null; Dart must listen for the channel events to learn
                // whether the ad loaded or played.
                result.success(null);
                break;
            }
            default: {
                // Any method name other than the two above is reported as not implemented.
                result.notImplemented();
                break;
            }
        }
    }

    /**
     * Stores the context before registering the handler, so no call can arrive while context is
     * still unset.
     */
    public final void attachToEngine(Context context, BinaryMessenger messenger) {
        this.context = context;
        channel = new MethodChannel(messenger, "com.belribex/ad_pangolin");
        channel.setMethodCallHandler(this);
    }

    public final void initSdk(String appId, String appName, Boolean debug) {
        // A null debug flag, as from a missing "isDebug" argument, defaults to false before being
        // passed to the builder.
        if (debug == null) {
            debug = false;
        }
        // Builds the SDK configuration from the Dart-supplied app id and name; every other setting
        // except the debug flag is fixed here.
        TTAdSdk.init(context,
            new TTAdConfig.Builder()
                .appId(appId)
                // Whether to use TextureView
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(1)
                // Are notifications allowed in download tips pop-ups
                .allowShowNotify(false)
                // Allow SDK to display pop-ups on the lock screen
                .allowShowPageWhenScreenLock(false)
                .debug(debug)
                // Network types allowed for direct download
                .directDownloadNetworkType(1, 2, 3, 4, 5)
                // Whether to support multiple processes
                .supportMultiProcess(false)
                .build());
    }
}
