/*
 * Acts as a pass-through screen with no layout: it picks home or login from the current login
 * state, starts it through ActivityRouter and closes itself.
 */
package com.belrazo.mepwl.notification;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.router.ActivityRouter;

/**
 * Opened by a tapped push notification: the main UI when logged in, the login screen otherwise.
 */
public class MEPNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MEPClient.isLoggedIn()) {
            ActivityRouter.openHome(this);
        } else {
            ActivityRouter.openLogin(this);
        }
        // Finishing in onCreate keeps this activity off the back stack, whichever branch ran.
        finish();
    }
}
