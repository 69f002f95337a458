/*
 * Serves as the presenter for the change-password screen. loadPasswordRules fetches a password
 * policy, turns each character, lowercase, uppercase, digit and special entry that has a positive
 * minimum into a PasswordRule, and hands the list to the view. changePassword sends the current
 * and new password through the signed-in user's profile and reports success, or the error code
 * with its message, back to the view, with showProgress and hideProgress around the request. The
 * view is set by onViewCreate; the other lifecycle methods do nothing here.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.interactor.PasswordService;
import com.belrazo.binder.model.interactor.PasswordServiceImpl;
import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.util.PasswordValidator;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordPresenterImpl implements PasswordContract.ChangePasswordPresenter {

    private static final String logTag = "c";

    private PasswordContract.ChangePasswordView view;
    /**
     * Created lazily on the first rules request and reused after that.
     */
    private PasswordService passwordService;

    @Override
    public void onViewCreate(PasswordContract.ChangePasswordView view) {
        this.view = view;
    }

    @Override
    public void initialize(Void model) {
    }

    @Override
    public void onViewDestroy() {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void loadPasswordRules() {
        if (passwordService == null) {
            passwordService = new PasswordServiceImpl();
        }
        passwordService.getPasswordRule(new ApiCallback<PasswordPolicy>() {
            @Override
            public void onCompleted(PasswordPolicy result) {
                // A null policy leaves the view untouched. Rules are listed in the order
                // character, lowercase, uppercase, digit, special.
                if (null != result) {
                    List<PasswordRule> rules = new ArrayList<>();
                    //character
                    if (result.has("character")) {
                        PasswordRule characterRule = new PasswordRule("character", result.getInt("character"));
                        // A minimum of zero or less means no rule: lowercase 0 is skipped, while
                        // digit 2 is added.
                        if (characterRule.getMinCount() > 0) {
                            rules.add(characterRule);
                        }
                    }

                    //lowercase
                    if (result.has("lowercase")) {
                        PasswordRule lowerCaseRule = new PasswordRule("lowercase", result.getInt("lowercase"));
                        if (lowerCaseRule.getMinCount() > 0) {
                            rules.add(lowerCaseRule);
                        }
                    }

                    //uppercase
                    if (result.has("uppercase")) {
                        PasswordRule upperCaseRule = new PasswordRule("uppercase", result.getInt("uppercase"));
                        if (upperCaseRule.getMinCount() > 0) {
                            rules.add(upperCaseRule);
                        }
                    }

                    //digit
                    if (result.has("digit")) {
                        PasswordRule digitRule = new PasswordRule("digit", result.getInt("digit"));

                        if (digitRule.getMinCount() > 0) {
                            rules.add(digitRule);
                        }
                    }

                    //special
                    if (result.has("special")) {
                        // The special rule needs both a count and a non-empty set of allowed
                        // characters; if either key is missing or the set is empty, no special
                        // rule is added, whatever the count.
                        if (result.has("special_characters")) {
                            String specialStr = result.getString("special_characters");
                            if (!PasswordValidator.isEmpty(specialStr)) {
                                PasswordRule specialRule = new PasswordRule("special", result.getInt("special"), result.getString("special_characters"));
                                if (specialRule.getMinCount() > 0) {
                                    rules.add(specialRule);
                                }
                            }
                        }
                    }
                    if (ChangePasswordPresenterImpl.this.view != null) {
                        ChangePasswordPresenterImpl.this.view.showPasswordRules(rules);
                    }
                }
            }

            // On failure the view gets no rules, so the fragment keeps validating through
            // PasswordValidator's fallback.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void changePassword(String currentPassword, String newPassword) {
        // Progress is shown before the user lookup, so both branches below hide it again.
        this.view.showProgress();
        UserProfile user = SessionManager.getInstance().getCurrentUser();
        if (null != user) {
            user.changePassword(currentPassword, newPassword, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    view.hideProgress();
                    view.onPasswordChanged();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(getLogTag(), "changePassword: errorCode={}, message={}", errorCode, errorMsg);
                    view.hideProgress();
                    view.onChangeError(errorCode, errorMsg);
                }
            });
        } else {
            // Without a signed-in user nothing is sent; the view is told to log in again.
            view.hideProgress();
            // The -1 code is neither 400 nor 3000, so the activity passes this localized message
            // to showError.
            view.onChangeError(-1, BinderApplication.getResString(R.string.To_continue_please_log_in_again));
        }
    }

    static String getLogTag() {
        return logTag;
    }
}
