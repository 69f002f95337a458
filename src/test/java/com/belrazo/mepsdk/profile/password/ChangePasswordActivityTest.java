/*
 * Drives ChangePasswordActivity under Robolectric against a signed-in session and checks four
 * outcomes. A successful change finishes with RESULT_OK and lets the new password log in. A wrong
 * current password raises the mismatch alert. The change step outlives recreation. A submit after
 * logout leaves only the log-in-again alert showing. The submit helpers share one path: verify the
 * current password, wait until the server's rules replace the fallback check, then type and tap.
 * The last two tests call PasswordRulesAdapter directly with hand-made rules.
 */
package com.belrazo.mepsdk.profile.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class ChangePasswordActivityTest extends AppTest {

    /**
     * Both callback methods are empty, so success is seen only by polling MEPClient.isLoggedIn.
     */
    private static void login(String password) {
        MepAuth.login("bob@example.com", password, null, false, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        waitFor(MEPClient::isLoggedIn);
    }

    /** Verifies with {@code current}, waits for the server's rules and submits {@code newPassword}. */
    private static ChangePasswordActivity submit(String current, String newPassword) {
        // The session always uses this password, so the current argument is only what gets typed
        // into the verify field; anything else takes the mismatch path.
        login("Passw0rd!");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        return submit(activity, current, newPassword, false);
    }

    /** As submit, in {@code activity}; with {@code logOut} the user logs out before the tap. */
    private static ChangePasswordActivity submit(ChangePasswordActivity activity, String current, String newPassword, boolean logOut) {
        ((EditText) activity.findViewById(R.id.verifyPasswordEditText)).setText(current);
        activity.findViewById(R.id.verifyPasswordButton).performClick();
        // Running queued main-thread work lets the verify tap switch the screen before the heading
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Choose_a_new_password_for_signing_into, activity.getString(R.string.app_name)),
                ((TextView) activity.findViewById(R.id.changePasswordTextView2)).getText().toString());

        EditText password = activity.findViewById(R.id.changePasswordEditText);
        TextView button = activity.findViewById(R.id.changePasswordButton);
        // eight letters pass the fallback check, but not the server's rules once they arrive
        waitFor(() -> {
            password.setText("abcdefgh");
            return !button.isEnabled();
        });
        password.setText(newPassword);
        // The new password must meet the server's rules here, or the test fails before anything is
        // sent.
        assertTrue(button.isEnabled());
        // Logging out after validation but before the tap means the change request is made with no
        // session.
        if (logOut) {
            MEPClient.logout(null);
            waitFor(() -> !MEPClient.isLoggedIn());
        }
        button.performClick();
        return activity;
    }

    private static void waitForAlert() {
        // Requiring the standard message view means a dialog without one keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
    }

    @Test
    public void changedPasswordFinishesWithOkAndLogsIn() {
        ChangePasswordActivity activity = submit("Passw0rd!", "Newpass1!");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Logging back in with the new password proves the server took the change, not only that
        // the screen closed.
        MEPClient.logout(null);
        waitFor(() -> !MEPClient.isLoggedIn());
        login("Newpass1!");
    }

    @Test
    public void wrongCurrentPasswordShowsTheMismatchAlert() {
        ChangePasswordActivity activity = submit("wrong", "Newpass1!");
        waitForAlert();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Failed_Password_Not_Match),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theChangeStepSurvivesRotation() {
        login("Passw0rd!");
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.verifyPasswordEditText)).setText("Passw0rd!");
        controller.get().findViewById(R.id.verifyPasswordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate returns a new instance, so every view below is looked up on it rather than on
        // the destroyed one.
        ChangePasswordActivity activity = controller.recreate().get();
        EditText password = activity.findViewById(R.id.changePasswordEditText);
        TextView button = activity.findViewById(R.id.changePasswordButton);
        waitFor(() -> {
            password.setText("abcdefgh");
            return !button.isEnabled();
        });
        password.setText("Newpass1!");
        button.performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void submittingAfterLogoutHidesTheSpinnerAndSaysToLogInAgain() {
        login("Passw0rd!");
        ChangePasswordActivity activity = submit(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(), "Passw0rd!", "Newpass1!", true);
        waitForAlert();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.To_continue_please_log_in_again),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Any other dialog shown during the flow, such as a progress one, must no longer be
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == alert || !shown.isShowing());
        }
    }

    @Test
    public void rulesCountCharactersApartAndKeepCaretHyphenBackslashLiteral() {
        PasswordRulesAdapter adapter = new PasswordRulesAdapter(null);
        // Each rule counts its own class: "a1B2c" has two lowercase letters, a and c, and two
        // digits, 1 and 2, so both minimums of two are met.
        adapter.setRules(Arrays.asList(new PasswordRule("lowercase", 2), new PasswordRule("digit", 2)));
        assertTrue(adapter.isValidPassword("a1B2c"));

        // The Java literal holds a caret, a hyphen and a backslash; each of the next two passwords
        // has two of them, while an underscore and a closing bracket count for nothing, so the set
        // matches literally, not as a range or negation.
        adapter.setRules(Collections.singletonList(new PasswordRule("special", 2, "^-\\")));
        assertTrue(adapter.isValidPassword("ab^c-"));
        assertTrue(adapter.isValidPassword("ab\\c\\"));
        assertFalse(adapter.isValidPassword("abc_]"));
    }

    @Test
    public void rulesFallBackToTheValidatorAndKeepBracketsLiteral() {
        PasswordRulesAdapter adapter = new PasswordRulesAdapter(null);
        // With no rules set, the fallback applies: five characters fail and fifteen pass.
        assertFalse(adapter.isValidPassword("short"));
        assertTrue(adapter.isValidPassword("longer password"));

        PasswordRule special = new PasswordRule("special", 1, "[]!");
        adapter.setRules(Collections.singletonList(special));
        // Either bracket alone meets the minimum of one, while a backslash is not in the set.
        assertTrue(adapter.isValidPassword("ab]"));
        assertTrue(adapter.isValidPassword("ab["));
        assertFalse(adapter.isValidPassword("ab\\"));
        // The rule still reports unchecked after these calls, the last of which fails.
        assertFalse(special.isChecked());
    }
}
