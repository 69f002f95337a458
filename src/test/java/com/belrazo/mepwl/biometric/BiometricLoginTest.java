/*
 * Tests fingerprint login around LoginActivity, with FingerprintStandIn registered as a shadow and
 * installed before each test. A password login offers setup. Accepting it and touching the
 * enrolled finger stores the encrypted password and a per-user flag in the
 * "key_biometric_file_name" preferences, and later login screens show a fingerprint button that
 * logs in. Other tests cover a wrong finger, cancel, spaced passwords, error paths of
 * BiometricPromptAuth and FingerprintApi23Auth, skipping, a server-side password change and losing
 * enrolled fingers. freshStart is the shared restart: log out, consume the login screen the logout
 * starts, then build a new one.
 */
package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.host.FingerprintStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.stub.server.StubServer;
import com.belrazo.testing.AppTest;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import javax.crypto.Cipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(shadows = FingerprintStandIn.class)
public class BiometricLoginTest extends AppTest {
    private static final String ALICE = "alice@example.com";

    @Before
    public void declareTheDevice() {
        // Installed per test on the application, so each test starts from the same sensor state.
        FingerprintStandIn.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordLoginSetsUpTheFingerWhichLogsInNextTime() {
        LoginActivity first = open();
        typeAndLogIn(first, ALICE, "Passw0rd!");
        AlertDialog setup = shownDialog();
        // Right after the password login, the setup question is the dialog shown.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Would_you_like_to_setup_Touch_Face_ID_authentication),
                ((TextView) setup.findViewById(android.R.id.message)).getText().toString());
        // Accepting opens the prompt, and the enrolled finger completes setup; only then does the
        // screen finish into the main UI.
        press(setup, DialogInterface.BUTTON_POSITIVE);
        assertTrue(FingerprintStandIn.isShowing());
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(first);

        // The stored value is URL-safe Base64 and must not contain the plain password once
        // decoded; the key-name entry must decode to 16 bytes.
        String stored = store().getString("key_biometric_password", "");
        assertEquals(16, Base64.decode(store().getString("siv_key_name", ""), Base64.URL_SAFE).length);
        assertFalse(new String(Base64.decode(stored, Base64.URL_SAFE)).contains("Passw0rd!"));

        LoginActivity next = freshStart();
        View fingerprint = next.findViewById(R.id.login_fingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        // A different finger id is rejected without a login, and the same prompt still accepts the
        // enrolled finger afterwards.
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MEPClient.isLoggedIn());
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(next);
    }

    @Test
    public void aWrongFingerLetsTheUserTryAgainAndCancelEndsTheSetupOnce() {
        LoginActivity first = open();
        typeAndLogIn(first, ALICE, "Passw0rd!");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After a wrong finger during setup, the login screen stays open for another try.
        assertFalse(first.isFinishing());
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(first);
        // The main UI was started once; a second start would still be waiting in the queue.
        assertNull(shadowOf(first).getNextStartedActivity());

        LoginActivity bobs = freshStart();
        typeAndLogIn(bobs, "bob@example.com", "Passw0rd!");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Cancelling still lets the finished password login continue into the main UI, but that
        // user's flag stays off.
        FingerprintStandIn.pressCancel();
        assertOpensMainUi(bobs);
        assertNull(shadowOf(bobs).getNextStartedActivity());
        assertFalse(store().getBoolean("key_biometric_switch_enable" + "bob@example.com", false));
    }

    @Test
    public void aPasswordWithOuterSpacesLogsInByFingerToo() throws JSONException {
        // The seeded account's password gets surrounding spaces, and both the typed login and the
        // later finger login must reach the main UI with it.
        StubServer.find(server.seedUsers(), "email", ALICE).put("password", " Passw0rd! ");
        LoginActivity first = open();
        typeAndLogIn(first, ALICE, " Passw0rd! ");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(first);

        LoginActivity next = freshStart();
        next.findViewById(R.id.login_fingerprint).performClick();
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(next);
    }

    @Test
    public void aCipherThatCannotBeMadeOrAnUnusableScanIsReportedAndClosesThePrompt() {
        LoginActivity activity = open();
        List<String> calls = new ArrayList<>();
        // Records callback names in order, so the test sees exactly which ones fired and how
        // often.
        BiometricAuthenticator.AuthenticationCallback record = new BiometricAuthenticator.AuthenticationCallback() {
            public void onSucceeded(String password) {
                calls.add("succeeded");
            }

            public void onFailed() {
                calls.add("failed");
            }

            public void onCancelled() {
                calls.add("cancelled");
            }

            public void onError(int errCode, String errStr) {
                calls.add("error");
            }
        };
        // nothing stored yet: no IV to decrypt with
        new BiometricPromptAuth(activity).authenticate(Cipher.DECRYPT_MODE, "x", null, record);
        FingerprintApi23Auth older = new FingerprintApi23Auth(activity);
        older.authenticate(Cipher.DECRYPT_MODE, "x", null, record);
        shadowOf(Looper.getMainLooper()).idle();
        // Each prompt reports one error, and the older prompt's fragment is not left attached.
        assertEquals(Arrays.asList("error", "error"), calls);
        assertFalse(olderPromptShows(activity));

        // the older prompt: a finger accepted with nothing to decrypt fails, and the prompt closes
        store().edit().putString("siv_key_name", Base64.encodeToString(new byte[16], Base64.URL_SAFE)).commit();
        older.authenticate(Cipher.DECRYPT_MODE, "", null, record);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // Robolectric's fingerprint shadow delivers a success to the older prompt, which then
        // reports failed and closes.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error", "error", "failed"), calls);
        assertFalse(olderPromptShows(activity));
    }

    @Test
    public void skipAndAnotherUsersLoginLeaveItOff() {
        // With setup done for the ALICE constant's user, another user's login that skips setup
        // leaves both flags off and hides the fingerprint button.
        setUpFingerFor(ALICE);
        LoginActivity bobs = freshStart();
        typeAndLogIn(bobs, "bob@example.com", "Passw0rd!");
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertOpensMainUi(bobs);
        assertFalse(store().getBoolean("key_biometric_switch_enable" + ALICE, false));
        assertFalse(store().getBoolean("key_biometric_switch_enable" + "bob@example.com", false));
        assertEquals(View.GONE, freshStart().findViewById(R.id.login_fingerprint).getVisibility());
    }

    @Test
    public void aFailedFingerprintLoginTurnsItOff() throws JSONException {
        setUpFingerFor(ALICE);
        // Changing the server password makes the stored one stale; the finger login then shows the
        // server's error and turns the feature off, so the next login screen hides the button.
        StubServer.find(server.seedUsers(), "email", ALICE).put("password", "Changed1!");
        LoginActivity next = freshStart();
        next.findViewById(R.id.login_fingerprint).performClick();
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        TextView error = next.findViewById(R.id.text_error_msg);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Incorrect email or password", error.getText().toString());
        assertEquals(View.GONE, freshStart().findViewById(R.id.login_fingerprint).getVisibility());
    }

    @Test
    public void noEnrolledFingerTurnsItOffAndAnEmptyPasswordDoesNothing() {
        setUpFingerFor(ALICE);
        LoginActivity next = freshStart();
        ShadowFingerprintManager sensor = Shadow.extract(next.getSystemService(FingerprintManager.class));
        // With no enrolled fingerprints the tap shows no prompt, and restoring one doesn't bring
        // the button back because the feature was turned off.
        sensor.setDefaultFingerprints(0);
        next.findViewById(R.id.login_fingerprint).performClick();
        assertFalse(FingerprintStandIn.isShowing());
        sensor.setDefaultFingerprints(1);
        assertEquals(View.GONE, freshStart().findViewById(R.id.login_fingerprint).getVisibility());

        List<String> calls = new ArrayList<>();
        // With an empty password, accepting the setup question opens no prompt, calls neither
        // callback and leaves the flag off.
        new BiometricLoginManager(freshStart()).enableBiometricLogin(ALICE, "", new BiometricLoginManager.LoginCallback() {
            @Override
            public void onSkipped() {
                calls.add("skipped");
            }

            @Override
            public void onAuthenticated(String userId, String password) {
                calls.add("authenticated");
            }
        });
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(FingerprintStandIn.isShowing());
        assertTrue(calls.isEmpty());
        assertFalse(store().getBoolean("key_biometric_switch_enable" + ALICE, false));
    }

    private static boolean olderPromptShows(LoginActivity activity) {
        // The older prompt lives on the platform FragmentManager under this tag, not on the
        // support one.
        android.app.Fragment prompt = activity.getFragmentManager().findFragmentByTag("BiometricPromptApi23");
        return prompt != null && prompt.isAdded();
    }

    /** A password login with setup accepted and the enrolled finger, ending in the main UI. */
    private void setUpFingerFor(String email) {
        LoginActivity activity = open();
        typeAndLogIn(activity, email, "Passw0rd!");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        FingerprintStandIn.touch(FingerprintStandIn.ENROLLED_FINGER);
        assertOpensMainUi(activity);
        assertTrue(store().getBoolean("key_biometric_switch_enable" + email, false));
    }

    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The app started again: signed out (the logout opens the login screen), a new login screen. */
    private LoginActivity freshStart() {
        MEPClient.logout(null);
        // Logout starts an activity from the application; waiting for it and then taking it off
        // the queue limits later started-activity checks to new starts.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open();
    }

    private static void typeAndLogIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private static AlertDialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensMainUi(LoginActivity activity) {
        waitFor(activity::isFinishing);
        // A finishing screen, MainActivity started next and a live session together count as
        // reaching the main UI.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MEPClient.isLoggedIn());
    }

    private static SharedPreferences store() {
        // Flags are read from this file under "key_biometric_switch_enable" followed by the email.
        return RuntimeEnvironment.getApplication().getSharedPreferences("key_biometric_file_name", Context.MODE_PRIVATE);
    }
}
