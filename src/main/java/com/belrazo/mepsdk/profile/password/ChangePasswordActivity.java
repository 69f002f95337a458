/*
 * Runs a two-step password change in one fragment container: a verify step collects the current
 * password, then a change step collects the new one. Both steps are added with tags and back-stack
 * entries. The activity gives each fragment its listener, so fragment events reach the presenter,
 * and the presenter's results come back through the view methods here. A back-stack listener keeps
 * the top password fragment visible, hides the one beneath it, and closes the screen once none
 * remain. Success sets RESULT_OK and finishes; errors become an alert or go to showError.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.util.ActivityLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements PasswordContract.ChangePasswordView {
    /**
     * Tags are the fragments' simple class names, and the same constants are used both to add
     * fragments and to find them again after a restore, so they must stay in step.
     */
    private static final String changePasswordTag = ChangePasswordFragment.class.getSimpleName();
    private static final String verifyPasswordTag = VerifyPasswordFragment.class.getSimpleName();

    private PasswordContract.ChangePasswordPresenter presenter;

    /**
     * Runs after every back-stack change, including the adds in onCreate and onVerify and the pops
     * from onBackPressed.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();

            // Keep only the password fragments, show the top one and hide the one below it
            List<Fragment> fragments = new ArrayList<>(fm.getFragments());
            // Entries are removed from this copy only, not from the list the manager returned.
            Iterator<Fragment> i = fragments.iterator();
            while (i.hasNext()) {
                Fragment fragment = i.next();
                if (isContentTag(fragment.getTag())) {
                    i.remove();
                }
            }

            // The manager's order is kept, so the last remaining entry counts as the top. With
            // verify and change both present, count is 2: change is shown and verify hidden; after
            // a pop, only verify remains and is shown alone.
            int count = fragments.size();
            if (count == 0) {
                // No password fragment left means the stack was emptied, so the screen closes.
                finish();
            } else {
                Fragment top = fragments.get(count - 1);
                if (count > 1) {
                    Fragment previous = fragments.get(count - 2);
                    fm.beginTransaction().show(top).hide(previous).commit();
                } else {
                    fm.beginTransaction().show(top).commit();
                }
            }
        }
    };

    // Returns true for tags that belong to neither of the password fragments
    private static boolean isContentTag(String tag) {
        // Each comparison starts from the constant, so a null tag gives true instead of throwing.
        if (changePasswordTag.equals(tag)) {
            return false;
        }
        if (verifyPasswordTag.equals(tag)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);

        // A fresh presenter is made on every onCreate and gets this activity as its view before
        // any fragment can call into it.
        presenter = new ChangePasswordPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(backStackListener);
        // A fragment already in the container means state was restored, so no second verify
        // fragment is stacked on top.
        if (fm.findFragmentById(R.id.layout_fragment) == null) {
            VerifyPasswordFragment fragment = new VerifyPasswordFragment();
            fragment.setListener(verifyListener);
            // The verify step is the first back-stack entry, so onBackPressed sees a count of 1
            // while it is the only step.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, verifyPasswordTag).addToBackStack(null).commit();
        } else {
            // Fragments restored after rotation or process death come back without listeners;
            // their views are created after this, in onStart.
            Fragment verify = fm.findFragmentByTag(verifyPasswordTag);
            if (verify != null) {
                ((VerifyPasswordFragment) verify).setListener(verifyListener);
            }
            Fragment change = fm.findFragmentByTag(changePasswordTag);
            if (change != null) {
                ((ChangePasswordFragment) change).setListener(changePasswordListener);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping the last entry would empty the container, so the activity finishes instead; with
        // the change step on top (count 2), a pop goes back to the verify step.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onPasswordChanged() {
        // The keyboard is hidden using the content view's window token before the result is set
        // and the activity finishes.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onChangeError(int errorCode, String message) {
        Log.d(changePasswordTag, "showAlert(), errorCode: {}, message: {}", errorCode, message);
        // Code 400 shows a fixed mismatch alert and code 3000 is handled like a successful change.
        // Every other code goes to showError with the server text, and that includes the -1 the
        // presenter sends when no user is signed in.
        if (errorCode == 400) {
            showAlert(getString(R.string.Failed), getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) {
            onPasswordChanged();
        } else {
            showError(message);
        }
    }

    @Override
    public void showPasswordRules(List<PasswordRule> passwordRules) {
        // Rules arrive asynchronously; if no change fragment is found by its tag, they are
        // dropped.
        Fragment f = getSupportFragmentManager().findFragmentByTag(changePasswordTag);
        if (null != f){
            ((ChangePasswordFragment) f).setRules(passwordRules);
        }
    }

    /**
     * Given to the verify fragment in onCreate, both when it is new and when it is restored.
     */
    private final VerifyPasswordFragment.VerifyPasswordListener verifyListener = new VerifyPasswordFragment.VerifyPasswordListener() {
        @Override
        public void onVerify(String password) {
            // The verified password travels as the "password" argument, which
            // ChangePasswordFragment sends as the current password on submit; arguments are kept
            // when a fragment is recreated.
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            changePasswordFragment.setListener(changePasswordListener);
            Bundle argument = new Bundle();
            argument.putString("password", password);
            changePasswordFragment.setArguments(argument);
            // The change step is added over the verify step rather than replacing it, so a pop
            // brings verify back; the back-stack listener then hides verify.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, changePasswordFragment, getChangePasswordTag()).addToBackStack(null).commit();
        }

        @Override
        public void onForgotPassword() {
            // The forgot-password fragment is started by class name through ActivityLauncher
            // rather than pushed onto this activity's own fragment stack.
            ActivityLauncher.start(
                    ChangePasswordActivity.this,
                    FragmentHostType.from(8),
                    ForgotPasswordFragment.class.getName(),
                    null,
                    true);
        }

        @Override
        public void onNavigateBack() {
            ChangePasswordActivity.this.finish();
        }
    };

    static String getChangePasswordTag(){
        return changePasswordTag;
    }

    /**
     * Shared by new and restored change fragments; presenter calls are skipped while no presenter
     * exists.
     */
    private final ChangePasswordFragment.ChangePasswordListener changePasswordListener = new ChangePasswordFragment.ChangePasswordListener() {
        @Override
        public void onSubmit(String currentPassword, String newPassword) {
            if (presenter != null) {
                presenter.changePassword(currentPassword, newPassword);
            }
        }

        @Override
        public void onNavigateBack() {
            ChangePasswordActivity.this.finish();
        }

        @Override
        public void onRulesRequested() {
            if (presenter != null) {
                presenter.loadPasswordRules();
            }
        }
    };

    private void showAlert(String title, String message) {
        MXAlertDialog.showAlert(this, title, message, R.string.OK,null);
    }
}
