/*
 * Wraps the host Application in a static singleton. init stores the application, registers this
 * object for activity lifecycle callbacks and registers ForegroundTracker. The static helpers read
 * strings, plurals and colours from the application's resources, and the lifecycle callbacks
 * record the most recently resumed activity. Every static accessor dereferences the instance, so
 * init must run before any of them or they throw NullPointerException.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.util.PreferenceUtil;

/**
 * The SDK's hold on the host application: its context, its resources and the activity on top.
 */
public class BinderApplication implements Application.ActivityLifecycleCallbacks {
    private static BinderApplication instance;
    private final Application application;
    /**
     * Set on every resume and cleared only when that same activity is destroyed. Pausing or
     * stopping it leaves the value in place.
     */
    private Activity topActivity;

    private BinderApplication(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new BinderApplication(application);
        // Registering this instance is what makes the callbacks below update topActivity.
        application.registerActivityLifecycleCallbacks(instance);
        ForegroundTracker.register(application);
    }

    public static BinderApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.application;
    }

    public static Activity getTopActivity() {
        return instance.topActivity;
    }

    public static String getResString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * formatResString and formatString do the same thing: they fill the resource's format
     * placeholders with args.
     */
    public static String formatResString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static String quantityString(int resId, int quantity, Object... args) {
        // quantity chooses the plural form and args fill its placeholders. In English, for
        // example, quantity 1 picks the "one" form and 3 picks "other".
        return getContext().getResources().getQuantityString(resId, quantity, args);
    }

    /** The id of the notification channel that the host app created. */
    public String getNotificationChannelId() {
        return application.getString(com.belrazo.mepsdk.R.string.notification_channel_id);
    }

    /** The app's stored preference {@code key}, or null. */
    public Object getPreference(String key) {
        // Passes null as the default, so a missing key comes back as null.
        return PreferenceUtil.getValue(application, key, null);
    }

    public static int getColor(int resId) {
        return android.support.v4.content.ContextCompat.getColor(getContext(), resId);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the one recorded. Destroying a background
        // activity leaves the current top activity in place.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
