/*
 * Tests the login screen. The open helper builds LoginActivity and drains the main looper, so work
 * posted during setup has run. The type helper fills the two fields. The loginWithError helper
 * submits the form and waits for the error label, and returns its text. The tests cover the
 * start-up state, a successful login, the server's error states, the forgot-password page and the
 * result of a scanned invitation.
 */
package com.belrazo.mepwl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.signup.SignupActivity;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Without this idle, work posted during onCreate/onResume would not yet have run when the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void type(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
    }

    /**
     * Uses a fresh screen for each attempt, so an error label left from an earlier call cannot
     * satisfy the wait.
     */
    private String loginWithError(String email, String password) {
        LoginActivity activity = open();
        type(activity, email, password);
        activity.findViewById(R.id.login_button).performClick();
        TextView error = activity.findViewById(R.id.text_error_msg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void startShowsTheLoginFormAndStartsTheApp() {
        LoginActivity activity = open();
        assertEquals("6.1.0-beta5 (19062004)", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertNotNull(activity.getSupportActionBar());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Starting the login screen creates the notification channel that pushes are posted to.
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.notification_channel_id)));
        // At least one delayed task is queued on the main looper once the screen is up.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // The SSO login button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.sso_login).getVisibility());
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        LoginActivity activity = open();
        View button = activity.findViewById(R.id.login_button);
        // The login button is enabled only when both the email and password fields have text.
        assertFalse(button.isEnabled());
        type(activity, "bob@example.com", "");
        assertFalse(button.isEnabled());
        type(activity, "bob@example.com", "Passw0rd!");
        assertTrue(button.isEnabled());

        ((EditText) activity.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(activity::isFinishing);
        // The login screen finishes itself and starts the main screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MEPClient.isLoggedIn());
        // A successful login also uploads a push token for U2.
        waitFor(() -> server.pushTokenOf("U2") != null);
    }

    @Test
    public void badInputAndServerStatesShowTheirMessages() {
        // A malformed email gets the same message as a wrong password, so the two cases look alike
        // on screen.
        assertEquals("Incorrect email or password", loginWithError("not-an-email", "x"));
        assertEquals("Incorrect email or password", loginWithError("bob@example.com", "wrong"));
        // Each seeded account makes the server answer with a different account state, and each
        // state maps to its own string resource.
        assertEquals(string(R.string.The_account_associated_with_this_email_address_is_no_longer_active), loginWithError("gone@example.com", "Passw0rd!"));
        assertEquals(string(R.string.Msg_org_expired), loginWithError("expired@example.com", "Passw0rd!"));
        assertEquals(string(R.string.The_account_has_been_locked_please_try_again_later), loginWithError("locked@example.com", "Passw0rd!"));
        assertEquals(string(R.string.invalid_account_type_for_this_app_please_contact_your_administrator), loginWithError("robot@example.com", "Passw0rd!"));
    }

    @Test
    public void forgotPasswordOpensTheResetPageInTheFragmentHost() {
        LoginActivity activity = open();
        activity.findViewById(R.id.text_forget_password).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        android.webkit.WebView web = host.findViewById(R.id.forgot_password_view);
        assertEquals("http://" + string(R.string.moxo_base_domain) + "/web/reset_password", shadowOf(web).getLastLoadedUrl());
        // The right toolbar button closes the host activity.
        host.findViewById(R.id.btn_right).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void scannedInvitationOpensSignUpWithItsToken() {
        LoginActivity activity = open();
        // The scanner's result is a JSON string under the result extra. Its token field is passed
        // on as the qr_token extra of the sign-up intent.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("result", "{\"token\":\"qr-invite-1\"}"));
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("qr-invite-1", signup.getStringExtra("qr_token"));
        // After a successful scan the scan button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_scan).getVisibility());

        // a code that is no invitation is said so
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("result", "https://example.com"));
        assertEquals(string(R.string.Invalid_QR_code), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resolves a string resource against the application, so expected texts follow the resources
     * rather than literals.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
