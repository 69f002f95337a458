/*
 * Stand-in for Firebase (not served by any registry): the service told that the push token
 * changed. Whoever plays the push service calls onTokenRefresh on the app's subclass.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
