package com.belrazo.mepwl.login;

import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;

/**
 * Contract between the login view and the login presenter
 */
public interface LoginContract {
    /**
     * the login view ,implement the interface to handle the login result
     */
    interface View extends MvpView {
        /**
         * callback to the view after a successful login
         * @param isPasswordLogin true after login with email and password, false after login with a token
         */
        void onLoginResult(boolean isPasswordLogin);

        /**
         * the callback to show the login error if failed
         * @param errorCode the error code of the failed login
         */
        void showLoginError(int errorCode);
    }

    /**
     * the login presenter to do login only
     */
    interface Presenter extends MvpPresenter<View, String> {
        /**
         * the domain of the server to log in to
         */
        void setBaseDomain(String baseDomain);

        /**
         * login with email and password
         */
        void login(String baseDomain, String email, String password, String clientId, boolean showLoading, boolean rememberLogin);

        /**
         * login with a token
         */
        void loginWithToken(String baseDomain, String token, boolean showLoading);

    }
}
