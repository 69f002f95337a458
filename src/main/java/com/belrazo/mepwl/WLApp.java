/*
 * Sets up the app process: log level, session manager and client, the server domain, this class as
 * the client's login navigator, and a notification channel. It then starts a main-thread poll that
 * compares the time since the client's last activity with sessionTimeout every 30 seconds. On
 * expiry the poll stops, sessionExpired is set and a logout runs. Whatever the logout's result, an
 * alert appears, and dismissing it clears the flag, opens login and restarts the poll. While the
 * flag is set, navigateToLogin does nothing.
 */
package com.belrazo.mepwl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.SessionExpiryUtil;
import com.belrazo.logging.LogLevel;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class WLApp extends MultiDexApplication implements MEPClientDelegate.LoginNavigator {

    /**
     * The handler is bound to the main looper, so handleMessage and each delayed recheck run on
     * the UI thread.
     */
    private Handler sessionCheckHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    long last = MEPClient.getLastActiveTime();
                    // Zero means no activity is recorded yet, so the session is not judged and the
                    // poll just waits another 30 seconds.
                    if (last == 0) {
                        this.sendEmptyMessageDelayed(100, 30000);
                    } else {
                        // With the 5-minute timeout of 300000 ms, a last activity 290000 ms ago
                        // schedules another check, while 300000 ms or more ends the session.
                        if ((System.currentTimeMillis() - last) < sessionTimeout) {
                            this.sendEmptyMessageDelayed(100, 30000);
                        } else {
                            Log.i("WLApp", "Session expired, lastActiveTime={}", last);
                            SessionExpiryUtil.onSessionExpired();
                            // After expiry the poll waits until the alert is dismissed.
                            this.removeMessages(100);
                            // Set before logout so that any navigateToLogin call in the meantime
                            // is ignored and only the alert's dismissal opens login.
                            sessionExpired = true;

                            MEPClient.logout(
                                    new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            Log.i("MEPClient", "Session Expired");
                                            MXAlertDialog.showAlert(
                                                    BinderApplication.getTopActivity(),
                                                    BinderApplication.getResString(R.string.session_expired),
                                                    BinderApplication.getResString(
                                                            R.string.To_continue_please_log_in_again),
                                                    R.string.Dismiss,
                                                    () -> {
                                                        // Cleared first because navigateToLogin returns
                                                        // without acting while the flag is set.
                                                        sessionExpired = false;
                                                        navigateToLogin();
                                                        // polls again for the next login
                                                        sessionCheckHandler.sendEmptyMessage(100);
                                                    });
                                        }

                                        // The local session has ended even when the server's
                                        // logout fails, so the alert shows all the same.
                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            onCompleted(null);
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Session Timeout while active. Default is 5 min.
     *
     */
    private static long sessionTimeout = 5 * 60 * 1000;

    /**
     * session expired flag.
     *
     */
    private boolean sessionExpired;

    @Override
    public void onCreate() {
        MEPClient.setLogLevel(LogLevel.INFO);
        SessionManager.initialize(this);
        MEPClient.initialize(this);

        // A domain saved in preferences wins; the base domain resource is used only when none is
        // stored.
        String domain = (String) PreferenceUtil.getValue(this, "key_pref_app_base_domain", getString(R.string.moxo_base_domain));
        MEPClient.setupDomain(domain, null);
        MEPClient.getClientDelegate().setLoginNavigator(this);

        createNotificationChannel(getString(R.string.notification_channel_id));

        // The first check runs as soon as the main looper handles it; after that, each check
        // schedules the next one itself.
        sessionCheckHandler.sendEmptyMessage(100);

        super.onCreate();
    }

    private void createNotificationChannel(String id) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = this.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            // No description is set for the channel.
            channel.setDescription(null);

            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void navigateToLogin() {
        // Starts the clear-top login intent from the application context; this is suppressed while
        // the expiry alert waits to be dismissed.
        if(!sessionExpired) {
            startActivity(LoginActivity.createClearTopIntent(this));
        }
    }
}
