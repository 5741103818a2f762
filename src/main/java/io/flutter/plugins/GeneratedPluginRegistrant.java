/*
 * Adds the share plugin and then the Pangolin ad plugin to the engine's plugin registry, which
 * attaches each of them to the engine.
 */
package io.flutter.plugins;

import app.ad.PangolinPlugin;
import app.share.SharePlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine; in a Flutter build the tool writes this file.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new SharePlugin());
        flutterEngine.getPlugins().add(new PangolinPlugin());
    }
}
