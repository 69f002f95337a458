/*
 * Runs password and token logins through MepAuth and MEPClient and reports the outcome to the
 * attached LoginContract.View. Both paths set the base domain only when one is given and show
 * progress on request. On success they enable Firebase messaging auto-init and register the
 * current push token before calling onLoginResult, with true for a password login and false for a
 * token login. mView is set by attachView and cleared by detachView, and every callback checks it,
 * so results arriving after the view is gone are dropped.
 */
package com.belrazo.mepwl.login;

import org.apache.commons.lang3.StringUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrazo.binder.ui.mvp.BasePresenter;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * This presenter is responsible for handling the logic about login
 * 1. login with email and password
 * 2. login with a token
 */
public class LoginPresenter extends BasePresenter implements LoginContract.Presenter {
    private final static String TAG = "d";

    @Override
    public void setBaseDomain(String baseDomain) {
        // Sets the domain used when later logins are given an empty one.
        MEPClient.setBaseDomain(baseDomain, null);
    }

    @Override
    public void login(String baseDomain, final String email, String password, String clientId, boolean showLoading, boolean rememberLogin) {
        if (mView != null && showLoading) {
            ((LoginContract.View) mView).showProgress();
        }
        Log.i(TAG, "login: baseDomain={}", baseDomain);
        // An empty or null domain leaves the earlier one in effect, as when LoginFragment's site
        // name input is disabled.
        if (!StringUtils.isEmpty(baseDomain)) {
            MEPClient.setBaseDomain(baseDomain, null);
        }
        MepAuth.login(email, password, clientId, rememberLogin, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted()");
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                // Auto-init is enabled before the token is read, and the token read here is handed
                // to MEPClient after every successful login.
                String token = FirebaseInstanceId.getInstance().getToken();
                MEPClient.setPushToken(token);

                if (mView != null) {
                    ((LoginContract.View) mView).hideProgress();
                    ((LoginContract.View) mView).onLoginResult(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                // Error 3000 only hides progress and does not call showLoginError, so no message
                // appears and, for a biometric attempt, biometric login stays enabled.
                if (errorCode == 3000) {
                    // only hide the progress for this error
                    if (mView != null) {
                        ((LoginContract.View) mView).hideProgress();
                    }
                } else if (mView != null) {
                    ((LoginContract.View) mView).hideProgress();
                    ((LoginContract.View) mView).showLoginError(errorCode);
                }
            }
        });

    }

    /**
     * Same flow as login but through MEPClient.loginWithToken; success reports false, which makes
     * LoginFragment record an SSO login.
     */
    @Override
    public void loginWithToken(String baseDomain, String token, boolean showLoading) {
        if (mView != null && showLoading) {
            ((LoginContract.View) mView).showProgress();
        }

        Log.i(TAG, "login: baseDomain={}", baseDomain);
        if (!StringUtils.isEmpty(baseDomain)) {
            MEPClient.setBaseDomain(baseDomain, null);
        }

        //do login with token
        MEPClient.loginWithToken(token, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted()");
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                String token = FirebaseInstanceId.getInstance().getToken();
                MEPClient.setPushToken(token);

                if (mView != null) {
                    ((LoginContract.View) mView).hideProgress();
                    ((LoginContract.View) mView).onLoginResult(false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (errorCode == 3000) {
                    // only hide the progress for this error
                    if (mView != null) {
                        ((LoginContract.View) mView).hideProgress();
                    }
                } else if (mView != null) {
                    ((LoginContract.View) mView).hideProgress();
                    ((LoginContract.View) mView).showLoginError(errorCode);
                }
            }
        });
    }

    @Override
    public void attachView(LoginContract.View view) {
        super.attachView(view);
        this.mView = view;
    }

    @Override
    public void detachView() {
        // Clearing mView makes any pending callbacks skip all view calls.
        this.mView = null;
    }
}
