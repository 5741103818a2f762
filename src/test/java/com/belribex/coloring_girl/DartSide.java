/*
 * Lets tests talk to the app's Flutter engine from the Dart end. launch builds and sets up
 * MainActivity, and the constructor installs a recording handler on each of the three channels.
 * call sends a method call through the engine's executor with a Reply that collects the answer,
 * and args builds the argument maps.
 */
package com.belribex.coloring_girl;

import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side: calls the app's channels and hears their events. */
public final class DartSide {

    /**
     * Records whichever answer arrives; answered stays false while a call is pending, and error
     * keeps only the code, dropping the message and details.
     */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    /** "method" or "method args" of each event the platform sent, in order. */
    public final List<String> events = new ArrayList<>();

    public DartSide(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : new String[]{"com.belribex/share_helper", "com.belribex/ad_pangolin", "com.belribex/mask_render"}) {
            // Each handler appends to events and never answers, so calls from the platform on
            // these channels are only recorded.
            dart.setDartHandler(channel, (call, result) -> events.add(call.arguments == null ? call.method : call.method + " " + call.arguments));
        }
    }

    /** Starts the app from the launcher, as its own task's root. */
    public static DartSide launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the engine and its channels exist before the
        // constructor reads them.
        return new DartSide(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** A call's arguments map from alternating keys and values. */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Keys and values alternate, so args("platform", 1) gives {platform=1}; an odd count fails
        // on keysAndValues[i + 1], and a non-String key fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply is returned as soon as the call is sent; for shares that wait on another app,
        // it is filled in later.
        dart.call(channel, method, arguments, reply);
        return reply;
    }
}
