/*
 * Stand-in for Firebase (not served by any registry): the service that receives push messages.
 * Whoever plays the push service (a test, a run) delivers a message by calling
 * onMessageReceived on the app's subclass, as Firebase would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
