/*
 * Drives the email and password login form and the token and biometric logins built on it.
 * LoginPresenter is created in onCreate, attached to this view when the views are bound and
 * detached in onDestroyView; it reports back through onLoginResult and showLoginError. After a
 * typed login succeeds, the credentials are offered to BiometricLoginManager. The fingerprint
 * button later replays them through the presenter with loginPending set, so a failure disables
 * biometric login. A token from the fragment's arguments or from LoginActivity is logged in
 * through loginWithDeepLinkToken.
 */
package com.belrazo.mepwl.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.common.ProgressIndicator;
import com.belrazo.binder.ui.config.MxBranding;
import com.belrazo.binder.ui.util.ActivityLauncher;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.binder.ui.util.PasswordValidator;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.profile.password.ForgotPasswordFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricLoginManager;
import com.belrazo.util.Log;

public class LoginFragment extends Fragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, BiometricLoginManager.LoginCallback, LoginContract.View {
    private static final String TAG = "c";

    private TextInputEditText siteNameInput;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;

    private TextView forgetPasswordView;
    private TextView ssoLoginView;
    private Button loginButton;
    private TextView errorMessageView;
    private ImageView poweredByLogo;
    private ImageButton fingerprintButton;

    /**
     * Created in onCreate before the views exist, so bindViews can ask whether the fingerprint
     * button should be shown.
     */
    private BiometricLoginManager fingerprintAuth;

    private LoginContract.Presenter presenter;
    /**
     * True while a login with credentials returned by the biometric manager is in flight; set in
     * onAuthenticated and cleared in onLoginResult.
     */
    private boolean loginPending;

    @Override
    public void showProgress() {
        ProgressIndicator.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressIndicator.hide();
    }

    @Override
    public void showError(String errMsg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default domain is set right after the presenter is created; when the site name input
        // is disabled, resolveBaseDomain returns null and the presenter leaves this domain in
        // place.
        presenter = new LoginPresenter();
        // set the default base domain
        presenter.setBaseDomain(getString(R.string.moxo_base_domain));
        // initialize the biometric manager
        fingerprintAuth = new BiometricLoginManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The login button is enabled only while both email and password are non-empty; the
        // isEnabled checks avoid setting the same state again on each keystroke.
        if (TextUtils.isEmpty(emailInput.getText())
                || TextUtils.isEmpty(passwordInput.getText())) {
            if (loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }
        } else {
            if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * bind all views and listeners
     */
    private void bindViews(View parent) {
        errorMessageView = (TextView) parent.findViewById(R.id.text_error_msg);

        siteNameInput = (TextInputEditText) parent.findViewById(R.id.login_site_name);

        emailInput = (TextInputEditText) parent.findViewById(R.id.login_email);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.setOnEditorActionListener(this);
        emailInput.addTextChangedListener(this);

        passwordInput = (TextInputEditText) parent.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        forgetPasswordView = (TextView) parent.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(this);

        ssoLoginView = (TextView) parent.findViewById(R.id.sso_login);
        ssoLoginView.setOnClickListener(this);
        // The SSO link is shown only when the moxo_sso_url string is non-empty.
        ssoLoginView.setVisibility(!TextUtils.isEmpty(getResources().getString(R.string.moxo_sso_url)) ? View.VISIBLE : View.GONE);

        poweredByLogo = (ImageView) parent.findViewById(R.id.powered_by_belrazo);
        poweredByLogo.setVisibility(MxBranding.getInstance().getBoolean(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);

        loginButton = (Button) parent.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        parent.findViewById(R.id.input_site_name).setVisibility(MxBranding.getInstance().getBoolean(R.bool.enable_site_name) ? View.VISIBLE : View.GONE);

        fingerprintButton = (ImageButton) parent.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        // Shown only when the biometric manager reports that biometric login can be used.
        fingerprintButton.setVisibility(fingerprintAuth != null && fingerprintAuth.canLoginWithBiometric() ? View.VISIBLE : View.GONE);

        // Attaching here gives the presenter a view before restoreTokenFromArguments below starts
        // a token login. That login shows progress through the view and reads siteNameInput in
        // resolveBaseDomain, so both must already be set.
        if (presenter != null) {
            presenter.attachView(this);
        }

        // log in with a token passed in the arguments
        restoreTokenFromArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget_password: {
                openForgotPassword();
                break;
            }
            case R.id.login_button: {
                submitLogin();
                break;
            }

            case R.id.sso_login: {
                openSsoUrl();
                break;
            }

            case R.id.login_fingerprint: {
                if (fingerprintAuth != null) {
                    // The outcome returns through this fragment's LoginCallback methods, such as
                    // onAuthenticated and onSkipped.
                    fingerprintAuth.loginWithStoredCredentials(this);
                }
                break;
            }
        }
    }

    private void openForgotPassword() {
        ActivityLauncher.start(getActivity(), FragmentHostType.from(8), ForgotPasswordFragment.class.getName(), null, true);
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);

        // A failure while loginPending is set came from stored biometric credentials, so biometric
        // login is turned off for them.
        if (loginPending && fingerprintAuth != null) {
            // disable the fingerprint login since last login error.
            fingerprintAuth.disableBiometricLogin();
        }

        if (errorMessageView.getVisibility() != View.VISIBLE) {
            errorMessageView.setVisibility(View.VISIBLE);
        }
        // Codes not listed fall to the incorrect email or password message; for example, the 1234
        // that submitLogin passes for a malformed email shows that text.
        if (errorCode == 3000) {
            errorMessageView.setText(getResources().getString(R.string.Err_User_Not_Online));
        } else if (errorCode == 2010) {
            errorMessageView.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorMessageView.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 2083) {
            errorMessageView.setText(getResources().getString(R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (errorCode == 2000) {
            errorMessageView.setText(getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
        } else {
            errorMessageView.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
        }

    }

    @Override
    public void onLoginResult(boolean isPasswordLogin) {
        // A token login, whether from a deep link or from arguments, records the tag_sso_login
        // preference.
        if (!isPasswordLogin) {// logged in with a token, mark it as an SSO login
            PreferenceUtil.put(getContext(), "tag_sso_login", true);
        }
        //1. success to login via email and password
        if (emailInput != null && !loginPending && isPasswordLogin) {
            String email = emailInput.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                // A typed password login offers to store the credentials for biometric login and
                // returns; finishing is left to that callback, for example onSkipped.
                fingerprintAuth.enableBiometricLogin(email, passwordInput.getText().toString(), this);
                return;
            }
        }

        //2. success to login with the stored credentials
        if (loginPending) {
            // Trace: fingerprint login sets loginPending in onAuthenticated, and the presenter
            // then reports onLoginResult(true). The biometric-offer block is skipped because
            // loginPending is true, the flag is cleared here and the activity finishes.
            loginPending = false;
        }

        //3. finish login activity
        finishAfterLogin();
    }

    private void submitLogin() {
        // Without a network connection the submit is dropped with no message.
        if (!DrawableTintUtils.isNetworkAvailable(getContext())) {
            return;
        }
        DrawableTintUtils.hideKeyboard(getActivity(), getView());
        String email = emailInput.getText().toString();
        // Only plain spaces are removed, so "jo e" becomes "joe" before validation; other
        // whitespace is kept.
        if(!TextUtils.isEmpty(email)) {
            // remove the white spaces of email
            email = email.replaceAll(" ", "");
        }

        if (!PasswordValidator.isValidEmail(email)) {
            showLoginError(1234);
            return;
        }
        // Resolved after validation, so an invalid email does not store a base domain preference.
        String baseDomain = resolveBaseDomain();
        // Do login
        if (presenter != null) {
            presenter.login(baseDomain,
                    email,
                    passwordInput.getText().toString(),
                    getString(R.string.moxo_client_id),
                    true,
                    true);

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                submitLogin();
                break;
            }

            default: {
                // do nothing
            }
        }
        // Returning false leaves the action unconsumed, so the system still handles it;
        // IME_ACTION_NEXT on the email field therefore still moves focus.
        return false;
    }

    private void finishAfterLogin() {
        // The main UI is started before the hosting activity finishes.
        MEPClient.showMainUI(getContext());
        getActivity().finish();
    }

    @Override
    public void onSkipped() {
        finishAfterLogin();
    }

    @Override
    public void onAuthenticated(String userName, String password) {
        loginPending = true;
        if (presenter != null) {
            // Uses the base domain that resolveBaseDomain stored; when none was stored the default
            // is empty and the presenter keeps the current domain.
            presenter.login((String) PreferenceUtil.getValue(getContext(), "key_pref_app_base_domain", ""),
                    userName,
                    password,
                    getString(R.string.moxo_client_id),
                    true,
                    true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    private void restoreTokenFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // These arguments are set by LoginActivity.passTokenToFragment from a deep link's
            // token query parameter.
            String token = args.getString("token", "");
            if (!TextUtils.isEmpty(token)) {
                loginWithDeepLinkToken(token);
            }
        }
    }

    /**
     * Called from LoginActivity.onNewIntent for a fragment that is already shown; an empty token
     * or a missing presenter does nothing.
     */
    public void loginWithDeepLinkToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            if (presenter != null) {
                String baseDomain = resolveBaseDomain();
                presenter.loginWithToken(baseDomain, token, true);
            }
        }
    }

    /**
     * Returns null when the site name input is disabled, leaving the presenter's domain unchanged.
     * Otherwise a typed site name is formatted into a host under a fixed suffix, and an empty one
     * falls back to the default domain. The result is stored in key_pref_app_base_domain for
     * onAuthenticated.
     */
    private String resolveBaseDomain() {
        String baseDomain = null;
        if (MxBranding.getInstance().getBoolean(R.bool.enable_site_name)) {
            String siteName = siteNameInput.getText().toString();
            if (!TextUtils.isEmpty(siteName)) {
                baseDomain = String.format("%s.sites.example", siteName);
            } else {
                baseDomain = getString(R.string.moxo_base_domain);
            }

            // store the base domain name
            PreferenceUtil.put(getContext(), "key_pref_app_base_domain", baseDomain);
        }
        return baseDomain;
    }

    private void openSsoUrl() {
        String sso_url = getResources().getString(R.string.moxo_sso_url);
        try {
            Uri uri = Uri.parse(sso_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            // An error opening the URL, such as no activity handling ACTION_VIEW, is only printed.
            e.printStackTrace();
        }
    }
}
