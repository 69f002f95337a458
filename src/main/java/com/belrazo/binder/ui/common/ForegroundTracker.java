/*
 * Counts the app's started activities through the activity lifecycle callbacks, and reports
 * foreground while the count is above zero. register swaps in a fresh tracker and hooks it to the
 * Application, so getInstance answers from that point on. Before register is called, the initial
 * instance is never called back and always reports background.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: some activity of it is started and not stopped.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Replaced by register. Until then this instance hears nothing and stays at zero.
     */
    private static ForegroundTracker instance = new ForegroundTracker();
    private int startedActivities;

    private ForegroundTracker() {
    }

    /** Starts tracking the application's activities afresh. */
    public static void register(Application application) {
        // A new instance starts the count at zero, so activities started before this call are not
        // counted.
        instance = new ForegroundTracker();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public boolean isForeground() {
        // During a switch between activities, the next one starts before the previous one stops,
        // so the count goes 1, 2, 1 and does not drop to zero.
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero keeps an unmatched stop, for example of an activity started before
        // register, from making the count negative.
        if (startedActivities > 0) {
            startedActivities--;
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
