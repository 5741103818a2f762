/*
 * Filters application-wide lifecycle callbacks down to one activity. Once registered with the
 * Application, each callback compares the reporting activity with the stored one by reference. On
 * a match it forwards the event, with its bundle where there is one, to the listener. A new
 * instance of the same activity class, such as one recreated after a configuration change, does
 * not match, so its events are not forwarded.
 */
package com.plugin.sharehelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes the lifecycle events of one activity on to its listener; other activities are ignored.
 */
public class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onCreate(Bundle savedInstanceState);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onSaveInstanceState(Bundle outState);

        void onDestroy();
    }

    /**
     * The watcher keeps this reference for its whole life, so the activity stays reachable as long
     * as the watcher does.
     */
    public final Activity activity;
    /**
     * Never checked for null; a null listener throws on the first matching event.
     */
    public final LifecycleListener listener;

    public ActivityLifecycleWatcher(Activity activity, LifecycleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == this.activity) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == this.activity) {
            listener.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.activity) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.activity) {
            listener.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == this.activity) {
            listener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            listener.onDestroy();
        }
    }
}
