/*
 * Builds server page addresses from the SDK client's current base URL; the reset-password page is
 * that base URL plus a fixed path.
 */
package com.belrazo.sdk.client.impl;

import com.belrazo.isdk.SdkClient;

/**
 * Addresses of the server's web pages.
 */
public class ChatClientDelegateImpl {
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    public String getResetPasswordUrl() {
        return SdkClient.getInstance().getBaseUrl() + "/web/reset_password";
    }
}
