/*
 * Stand-in for Firebase (not served by any registry): whether the push token is made on start.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only held in memory, while Firebase persists this setting across app restarts.
        autoInitEnabled = enabled;
    }

}
