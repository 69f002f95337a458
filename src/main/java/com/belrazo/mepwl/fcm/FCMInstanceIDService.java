/*
 * Handles Firebase token refresh by reading the new instance-ID token, logging it, and passing it
 * to DeviceRegistrar, which registers it only when the session is online.
 */
package com.belrazo.mepwl.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = FCMInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        android.util.Log.d(TAG, "onTokenRefresh: " + refreshedToken);

        DeviceRegistrar.registerDevice(this.getApplicationContext(), FirebaseInstanceId.getInstance().getToken());
    }

}
