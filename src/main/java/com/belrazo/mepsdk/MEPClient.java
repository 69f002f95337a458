/*
 * Gives the host app static entry points that set up the SDK and drive its session, with network
 * work delegated to the SdkClient instance and UI to the SDK's activities. initialize must run
 * first, because the other methods go through SdkClient.getInstance, and the domain must be set
 * before signing in. Both sign-in paths share loginHandler, which makes the core caches once the
 * server accepts the user. Results reach the caller's ApiCallback through voidHandler, on the main
 * thread.
 */
package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.logging.LogLevel;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.json.JSONObject;

/**
 * The SDK's entry point for the host app.
 */
public final class MEPClient {
    private static final MEPClientDelegate clientDelegate = new MEPClientDelegate();

    private MEPClient() {
    }

    public static void setLogLevel(LogLevel level) {
        Log.setLevel(level);
    }

    public static void initialize(Application application) {
        BinderApplication.init(application);
        // Creates a fresh client, so calling initialize again discards any session.
        SdkClient.initialize();
    }

    public static void setupDomain(String domain, LinkConfig linkConfig) {
        SdkClient.getInstance().setBaseDomain(domain);
    }

    public static void setBaseDomain(String domain, LinkConfig linkConfig) {
        setupDomain(domain, linkConfig);
    }

    public static MEPClientDelegate getClientDelegate() {
        return clientDelegate;
    }

    public static boolean isLoggedIn() {
        return SdkClient.getInstance().isLoggedIn();
    }

    /** Time of the signed-in user's last call to the server, 0 when none is recorded. */
    public static long getLastActiveTime() {
        return SdkClient.getInstance().getLastActiveTime();
    }

    public static void loginWithToken(String token, ApiCallback<Void> callback) {
        // The token goes in the password slot with a null email, which makes SdkClient use its
        // login_token endpoint.
        SdkClient.getInstance().login(null, token, null, loginHandler(callback));
    }

    /** Logs out; once the server has answered, the host app's login navigator takes over, then {@code callback}. */
    public static void logout(ApiCallback<Void> callback) {
        // Local user data is cleared at once, before the server answers, and the navigator runs on
        // either outcome, so both end signed out locally.
        CoreManager.getInstance().clearUserData();
        final SdkClient.ResponseHandler handler = voidHandler(callback);
        SdkClient.getInstance().logout(new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                clientDelegate.getLoginNavigator().navigateToLogin();
                handler.onResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                clientDelegate.getLoginNavigator().navigateToLogin();
                handler.onError(code, message);
            }
        });
    }

    public static void setPushToken(String token) {
        // Does nothing for a null token or without a session; the result is ignored, since
        // voidHandler(null) calls nothing.
        if (token == null || !isLoggedIn()) {
            return;
        }
        try {
            SdkClient.getInstance().call("push_token", new JSONObject().put("token", token), voidHandler(null));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the dashboard or the main screen, as the SDK config says. */
    public static void showMainUI(Context context) {
        Intent intent = CoreManager.getInstance().getConfig().isDashboardEnabled()
                ? DashboardActivity.newIntent(context) : MainActivity.newIntent(context);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** As {@link #voidHandler}, making the signed-in user's transaction board cache and relation registry first. */
    static SdkClient.ResponseHandler loginHandler(final ApiCallback<Void> callback) {
        final SdkClient.ResponseHandler handler = voidHandler(callback);
        return new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // Asked for here so both are in place before the caller's callback hears of
                // success; the returned values are unused.
                CoreManager.getInstance().getTransactionBoardCache();
                CoreManager.getInstance().getRelationBinderRegistry();
                handler.onResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                handler.onError(code, message);
            }
        };
    }

    /** A handler that answers {@code callback} (when not null) without a result. */
    public static SdkClient.ResponseHandler voidHandler(final ApiCallback<Void> callback) {
        return new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // Success passes null as the Void result.
                if (callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) callback.onError(code, message);
            }
        };
    }
}
