/*
 * Hosts the Flutter UI and wires it to native code when the engine is configured. A redundant
 * launcher instance finishes at once, and otherwise the SDK is set up, plugins are registered, and
 * a method channel is bound to a MaskRenderHandler that gets the activity, the engine's renderer
 * and the channel itself.
 */
package com.belribex.coloring_girl

import android.content.Intent

import app.sdk.core.setup.SdkInitializer
import mask.render.MaskRenderHandler

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Checked first so a duplicate instance sets up no SDK, plugins or channel handler.
        if (isDuplicateLauncherInstance()) {
            finish()
            return
        }
        SdkInitializer.setup(0,"YOUR_APP_KEY")
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        val channel = MethodChannel(flutterEngine.dartExecutor, "com.belribex/mask_render")
        channel.setMethodCallHandler(MaskRenderHandler(this, flutterEngine.renderer, channel))
    }

    // A second instance started from the launcher (or brought to front) on top of an existing task.
    fun isDuplicateLauncherInstance(): Boolean {
        // The activity at the root of its task is the original instance, so it is never treated as
        // a duplicate.
        if (isTaskRoot) return false

        val launchedFromLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action == Intent.ACTION_MAIN
        // `and` binds tighter than `!=` here, so this tests whether the brought-to-front flag bit
        // is set.
        val broughtToFront = intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0

        return launchedFromLauncher || broughtToFront
    }
}
