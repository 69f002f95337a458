/*
 * Holds the host app's login navigator, which MEPClient.logout calls after the server answers; it
 * is null until setLoginNavigator runs.
 */
package com.belrazo.mepsdk;

/**
 * Hooks that the host app hands to the SDK.
 */
public class MEPClientDelegate {
    private LoginNavigator loginNavigator;

    public interface LoginNavigator {
        void navigateToLogin();
    }

    public void setLoginNavigator(LoginNavigator navigator) {
        loginNavigator = navigator;
    }

    public LoginNavigator getLoginNavigator() {
        return loginNavigator;
    }
}
