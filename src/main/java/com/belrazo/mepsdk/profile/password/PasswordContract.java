/*
 * Sets out the contract between the change-password activity and its presenter: the presenter
 * loads rules and submits changes, and the view receives the rules, success, or an error code with
 * its message.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;
import com.belrazo.binder.ui.vo.PasswordRule;

import java.util.List;

public class PasswordContract {
    interface ChangePasswordPresenter extends MvpPresenter<ChangePasswordView, Void> {

        void loadPasswordRules();

        void changePassword(String currentPassword, String newPassword);
    }

    interface ChangePasswordView extends MvpView {

        void onPasswordChanged();

        void onChangeError(int errorCode, String message);

        void showPasswordRules(List<PasswordRule> passwordRules);
    }
}
