/*
 * Connects the Flutter channel "com.belribex/share_helper" to ShareManager: "checkInstall" answers
 * right away, while "share" answers later from whichever callback the chosen platform path fires.
 * Attaching to an activity registers a lifecycle watcher, an activity-result listener and the
 * ShareManager singleton; detaching undoes the watcher and releases the singleton. Activity
 * results are forwarded to the manager, and each resume cancels a still-pending platform 3 or 4
 * share.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.plugin.sharehelper.ActivityLifecycleWatcher;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class SharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, ActivityLifecycleWatcher.LifecycleListener {

  public MethodChannel channel;

  /**
   * Current activity, or null before the first attach and after detach; most manager calls here
   * pass it straight to ShareManager.getInstance.
   */
  public Activity activity;

  /**
   * Kept so that detach can unregister the same watcher from the application it was registered
   * with.
   */
  public ActivityLifecycleWatcher applicationCallbacks;

  public SharePlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // No activity exists at engine attach, so setupChannel gets null and only creates the channel.
    BinaryMessenger messenger = flutterPluginBinding.getFlutterEngine().getDartExecutor();
    setupChannel(null, messenger);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    this.activity = binding.getActivity();

    // Without this listener, results for request codes 10103 and 10104 would never reach
    // ShareManager.
    binding.addActivityResultListener(this);

    if (null != activity) {
      applicationCallbacks = new ActivityLifecycleWatcher(activity, this);
      activity.getApplication().registerActivityLifecycleCallbacks(applicationCallbacks);

      ShareManager.getInstance(activity);
    }
  }

  /**
   * Unregisters the receiver and the lifecycle watcher from this activity and drops the singleton;
   * the next attach builds a new one.
   */
  @Override
  public void onDetachedFromActivity() {
    if (null != applicationCallbacks) {
      applicationCallbacks.activity.getApplication().unregisterActivityLifecycleCallbacks(applicationCallbacks);
      applicationCallbacks = null;
    }
    ShareManager.release(activity);
    this.activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    // Reattaching runs the full attach again, so the watcher and singleton are recreated after a
    // configuration change.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change also releases the singleton, so any pending callback held by the old
    // manager is dropped.
    onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    ShareManager.getInstance(activity).forwardActivityResult(requestCode, resultCode, data);
    // Returns false so the result is not marked as consumed and other listeners still see it.
    return false;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    if (null == call.method) {
      result.notImplemented();
      return;
    }

    Map<String, Object> resultMap = new HashMap<>();

    switch (call.method) {
      case "checkInstall":
        // The reply holds the strings "true" or "false", not booleans; a missing platform gives
        // "false".
        final Integer isPlatform = call.argument("platform");
        if (null == isPlatform) {
          resultMap.put("result", "false");
        } else {
          boolean isInstalled = ShareManager.isAppInstalled(activity, isPlatform);
          resultMap.put("result", isInstalled ? "true" : "false");
        }
        result.success(resultMap);
        break;
      case "share":
        // A missing platform or type becomes -1, which no branch in ShareManager handles.
        Integer platform = call.argument("platform");
        if (null == platform) {
          platform = -1;
        }

        Integer type = call.argument("type");
        if (null == type) {
          type = -1;
        }

        final Map<String, String> params = call.argument("params");

        // Without params there is nothing to share, so an error is sent at once.
        if (null == params) {
          resultMap.put("share_status", "ERROR");
          result.success(resultMap);
          return;
        }

        // Defaulting each key to an empty string means ShareManager's params.get calls return ""
        // rather than null for absent keys.
        if (!params.containsKey(ShareManager.keyContent)) {
          params.put(ShareManager.keyContent, "");
        }
        if (!params.containsKey(ShareManager.keyAppName)) {
          params.put(ShareManager.keyAppName, "");
        }
        if (!params.containsKey(ShareManager.keyTitle)) {
          params.put(ShareManager.keyTitle, "");
        }
        if (!params.containsKey(ShareManager.keyDescription)) {
          params.put(ShareManager.keyDescription, "");
        }
        if (!params.containsKey(ShareManager.keyText)) {
          params.put(ShareManager.keyText, "");
        }
        if (!params.containsKey(ShareManager.keyThumb)) {
          params.put(ShareManager.keyThumb, "");
        }

        // Both callback objects are passed, but share stores only the one for the platform's path,
        // so result.success is called once for a handled platform and never for any other.
        ShareManager.getInstance(activity).share(activity, platform, type, params, new ShareManager.ShareCallback() {
          @Override
          public void onSuccess() {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "SUCCESS");
            result.success(resultMap);
          }

          @Override
          public void onError(String msg) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "ERROR");
            resultMap.put("share_msg", msg);
            result.success(resultMap);
          }

          @Override
          public void onCancel() {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "CANCEL");
            result.success(resultMap);
          }
        }, new ShareManager.ShareListener() {
          @Override
          public void onSuccess() {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "SUCCESS");
            result.success(resultMap);
          }

          @Override
          public void onError() {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "ERROR");
            // This path has no message from the SDK, so a fixed text is sent as share_msg.
            resultMap.put("share_msg", "分享失败");
            result.success(resultMap);
          }

          @Override
          public void onCancel() {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("share_status", "CANCEL");
            result.success(resultMap);
          }
        });
        break;
      default:
        result.notImplemented();
        break;
    }

  }

  /**
   * With a null activity only the channel is set up; the watcher and singleton wait for
   * onAttachedToActivity.
   */
  public final void setupChannel(Activity activity, BinaryMessenger messenger)
  {
    this.activity = activity;

    this.channel = new MethodChannel(messenger, "com.belribex/share_helper");
    channel.setMethodCallHandler(this);

    if (null != activity) {

      applicationCallbacks = new ActivityLifecycleWatcher(activity, this);
      activity.getApplication().registerActivityLifecycleCallbacks(applicationCallbacks);

      ShareManager.getInstance(activity);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

  }

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {
    // Runs when the lifecycle watcher reports a resume; a platform 3 or 4 share still pending then
    // is answered as CANCEL.
    ShareManager.getInstance(activity).clearShareListener();
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

  }

  @Override
  public void onDestroy() {

  }
}
