/*
 * Counts started activities to find foreground and background changes, calling the listener only
 * when the count goes from zero to one and from one to zero. Two records exist. A per-instance
 * counter drives the listener. A static weak set of started activities, shared by every registered
 * monitor, is what isForeground reads.
 */
package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells a listener when the app comes to the foreground (its first started activity) and when it
 * goes to the background (its last started activity stopped).
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onForeground();

        void onBackground();
    }

    /**
     * Weak keys let activities that are no longer referenced drop out. The synchronized wrapper
     * serves reads from other threads.
     */
    private static final Set<Activity> startedActivities = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));

    private final Listener listener;
    /**
     * Kept per instance, so each registered listener sees its own changes. Only the lifecycle
     * callbacks change it, and the platform delivers those on the main thread.
     */
    private int started;

    private ForegroundMonitor(Listener listener) {
        this.listener = listener;
    }

    /**
     * The application context must be an Application. Each call adds one more monitor.
     */
    public static void register(Context context, Listener listener) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ForegroundMonitor(listener));
    }

    public static boolean isForeground() {
        return !startedActivities.isEmpty();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        // The post-increment compares the old value, so only 0 to 1 fires onForeground.
        if (started++ == 0) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        // The started > 0 check keeps the count from going below zero when a stop arrives for an
        // activity started before registration.
        if (started > 0 && --started == 0) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
