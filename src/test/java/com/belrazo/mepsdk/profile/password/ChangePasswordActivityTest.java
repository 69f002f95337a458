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
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class ChangePasswordActivityTest extends AppTest {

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
        login("Passw0rd!");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.verifyPasswordEditText)).setText(current);
        activity.findViewById(R.id.verifyPasswordButton).performClick();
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
        assertTrue(button.isEnabled());
        button.performClick();
        return activity;
    }

    @Test
    public void changedPasswordFinishesWithOkAndLogsIn() {
        ChangePasswordActivity activity = submit("Passw0rd!", "Newpass1!");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        MEPClient.logout(null);
        waitFor(() -> !MEPClient.isLoggedIn());
        login("Newpass1!");
    }

    @Test
    public void wrongCurrentPasswordShowsTheMismatchAlert() {
        ChangePasswordActivity activity = submit("wrong", "Newpass1!");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Failed_Password_Not_Match),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rulesFallBackToTheValidatorAndKeepBracketsLiteral() {
        PasswordRulesAdapter adapter = new PasswordRulesAdapter(null);
        assertFalse(adapter.isValidPassword2("short"));
        assertTrue(adapter.isValidPassword2("longer password"));

        PasswordRule special = new PasswordRule("special", 1, "[]!");
        adapter.setRules(Collections.singletonList(special));
        assertTrue(adapter.isValidPassword2("ab]"));
        assertTrue(adapter.isValidPassword2("ab["));
        assertFalse(adapter.isValidPassword2("ab\\"));
        assertFalse(special.isChecked());
    }
}
