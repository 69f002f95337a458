/*
 * Tests the idle timeout of a session. After login, and with MainActivity shown, five minutes of
 * the looper clock with no user activity log the user out and show a single alert. Dismissing the
 * alert goes to login with a cleared task, and before that no other route reaches login. The
 * timeout still alerts when the logout call fails, and it watches the next login again. An SDK
 * call made on its own does not count as user activity.
 */
package com.belrazo.mepwl.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.WLApp;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.testing.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Instrumenting the SDK client and WLApp puts their System.currentTimeMillis() on the looper's clock. */
@Config(instrumentedPackages = {"com.belrazo.isdk.SdkClient", "com.belrazo.mepwl.WLApp"})
public class SessionExpiryTest extends AppTest {

    @Test
    public void fiveIdleMinutesExpireTheSessionOnce() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        WLApp app = (WLApp) RuntimeEnvironment.getApplication();
        // no activity recorded yet (0): the poll goes on without expiring
        looper.idleFor(Duration.ofMinutes(10));
        // Ten idle minutes before any login produce no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        MepAuth.login("bob@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);
        // The main screen has to be up for the expiry alert to show.
        Robolectric.buildActivity(MainActivity.class).setup();
        // 270 seconds are short of the limit, so the session holds.
        looper.idleFor(Duration.ofSeconds(270));
        assertTrue(MEPClient.isLoggedIn());

        // 270 + 30 = 300 seconds reaches five minutes, and the session expires.
        looper.idleFor(Duration.ofSeconds(30));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(MEPClient.isLoggedIn());
        assertEquals(app.getString(R.string.To_continue_please_log_in_again),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        looper.idleFor(Duration.ofMinutes(10));
        // Ten more minutes raise no second alert: the same dialog is still the latest one.
        assertSame(alert, ShadowDialog.getLatestDialog());

        // while the alert shows, nothing else takes the user to login; Dismiss does
        app.navigateToLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Dismissing the alert opens login with CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aLogoutThatFailsStillAlertsAndTheNextLoginIsWatchedAgain() throws Exception {
        MepAuth.login("bob@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the server stopped the logout request fails, yet the alert still appears.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new server is stored in the inherited field, so the @After method stops this one.
        server = startStubServer();
        MepAuth.login("bob@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);
        // Six minutes exceed the limit for the new session, so a different dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        waitFor(() -> ShadowDialog.getLatestDialog() != alert);
        assertFalse(MEPClient.isLoggedIn());
    }

    @Test
    public void theSdksEventPollIsNoActivityOfTheUser() throws Exception {
        MepAuth.login("bob@example.com", "Passw0rd!", null, true, null);
        waitFor(MEPClient::isLoggedIn);
        long last = MEPClient.getLastActiveTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // An events call made through SdkClient, with no user input involved.
        SdkClient.getInstance().call("events", new JSONObject().put("since", 0), new SdkClient.ResponseHandler() {
            public void onResponse(JSONObject data) {
            }

            public void onError(int code, String message) {
            }
        });
        // The last-active time is unchanged after the call, so such calls do not reset the idle
        // timer.
        assertEquals(last, MEPClient.getLastActiveTime());
    }
}
