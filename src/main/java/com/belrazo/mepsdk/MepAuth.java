/*
 * Signs in with a password through SdkClient, sharing MEPClient's login handler so the core caches
 * exist before the callback runs.
 */
package com.belrazo.mepsdk;

import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Password sign-in.
 */
public final class MepAuth {
    private MepAuth() {
    }

    public static void login(String email, String password, String clientId, boolean rememberLogin, ApiCallback<Void> callback) {
        SdkClient.getInstance().login(email, password, clientId, MEPClient.loginHandler(callback));
    }
}
