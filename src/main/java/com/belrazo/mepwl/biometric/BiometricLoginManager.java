/*
 * Runs biometric login on top of BiometricAuthenticator. After a password login,
 * enableBiometricLogin offers setup in a dialog that cannot be dismissed, then encrypts the
 * password behind a biometric prompt and stores the result. Later, loginWithStoredCredentials
 * decrypts the stored value behind a prompt and passes the user id and password to the callback.
 * Only one user id is stored at a time, and switching users clears the previous user's enabled
 * flag. Setup needs both the feature flag and a usable device.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belrazo.binder.ui.config.FeatureConfig;
import com.belrazo.mepwl.R;

import javax.crypto.Cipher;

public class BiometricLoginManager {

    private BiometricAuthenticator authenticator;
    private static BiometricLoginManager instance;
    private Activity activity;

    public BiometricLoginManager(Activity activity) {
        this.activity = activity;
        authenticator = new BiometricAuthenticator(activity);
    }

    /**
     * All of these must hold: the feature flag is on, the device is usable, and the stored user id
     * has its enabled flag set.
     */
    public boolean canLoginWithBiometric() {
        boolean isBiometricLoginEnabled = FeatureConfig.getInstance().getBoolean(R.bool.enable_biometric_login);

        return isBiometricLoginEnabled
                && authenticator != null
                && authenticator.isBiometricUsable()
                && authenticator.isEnabledFor(authenticator.getStoredUserId());
    }

    public void enableBiometricLogin(String userId, String password, LoginCallback callback) {
        if (FeatureConfig.getInstance().getBoolean(R.bool.enable_biometric_login) && authenticator.isBiometricUsable()) {
            // TextUtils.equals accepts nulls. When a different user logs in, the previous user's
            // flag is cleared before the stored id is overwritten.
            if (!TextUtils.equals(userId, authenticator.getStoredUserId())) {
                authenticator.setEnabledFor(false, authenticator.getStoredUserId());
            }
            if (!authenticator.isEnabledFor(userId)) {
                // The id is stored before the dialog appears. If the user then skips, the flag for
                // this id stays false and canLoginWithBiometric keeps returning false.
                authenticator.storeUserId(userId);
                showSetupDialog(userId, password,callback);
            } else {
                if (callback != null) callback.onSkipped();
            }
        } else {
            if (callback != null) callback.onSkipped();
        }

    }

    private void showSetupDialog(String userId, String password, LoginCallback callback) {
        AlertDialog setupDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.Would_you_like_to_setup_Touch_Face_ID_authentication)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAndAuthenticate(userId, password, callback);
                    }
                })
                .setNegativeButton(R.string.Skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onSkipped();
                    }
                }).create();
        // Because the dialog cannot be cancelled, one of its two buttons must be pressed, so the
        // callback always gets an answer from the dialog.
        setupDialog.setCancelable(false);
        setupDialog.show();
    }

    private void checkAndAuthenticate(String userId, String password, LoginCallback callback) {
        // These conditions are checked again when OK is pressed, which can be some time after the
        // dialog was shown.
        if (!authenticator.isEnabledFor(userId)
                && authenticator.isHardwareDetected()
                && authenticator.hasEnrolledFingerprints()) {
            authenticateAndStore(userId, password, callback);
        } else {
            if (callback != null) callback.onSkipped();
        }
    }

    // Encrypts the password behind a biometric prompt and stores the result
    private void authenticateAndStore(String userId, String password, LoginCallback callback) {
        // With a null or empty password, or a device that is not usable, nothing is encrypted and
        // no callback runs.
        if(TextUtils.isEmpty(password)){
            return;
        }
        if (authenticator.isBiometricUsable()) {
            authenticator.authenticate(Cipher.ENCRYPT_MODE, password, new BiometricAuthenticator.AuthenticationCallback() {
                @Override
                public void onSucceeded(String password) {
                    // In encrypt mode, the string passed back is the backend's output, and it is
                    // what authenticateUser later decrypts.
                    authenticator.storePassword(password);
                    // This inverts the current flag. checkAndAuthenticate only gets here when the
                    // flag is false, so it becomes true.
                    authenticator.setEnabledFor(!authenticator.isEnabledFor(userId), userId);
                    // Success also reports onSkipped, so the caller gets the same "setup finished"
                    // signal whatever the outcome.
                    if (callback != null) callback.onSkipped();
                }

                // Cancel and error end the setup as Skip does.
                @Override
                public void onCancelled() {
                    if (callback != null) callback.onSkipped();
                }

                @Override
                public void onError(int errCode, String errStr) {
                    if (callback != null) callback.onSkipped();
                }

                @Override
                public void onFailed() {
                    if (callback != null) callback.onSkipped();
                }
            });
        }
    }

    public void loginWithStoredCredentials(final LoginCallback callback) {
        if (authenticator != null) {
            final String userId = authenticator.getStoredUserId();
            // If the user is not enabled or hardware is missing, nothing happens and the callback
            // is not called.
            if (authenticator.isEnabledFor(userId) && authenticator.isHardwareDetected()) {
                if (authenticator.hasEnrolledFingerprints()) {
                    authenticateUser(userId, callback);
                } else {
                    // With no enrolled fingerprints the flag is cleared, so biometric login stays
                    // off until setup runs again. No callback is made.
                    authenticator.setEnabledFor(false, userId);
                }
            }
        }
    }

    private void authenticateUser(final String userId, final LoginCallback callback) {
        // Only a successful decrypt reaches the callback. Cancel, failure and error return
        // silently.
        authenticator.authenticate(Cipher.DECRYPT_MODE, authenticator.getStoredPassword(), new BiometricAuthenticator.AuthenticationCallback() {

            @Override
            public void onSucceeded(String password) {
                if (callback != null)
                    callback.onAuthenticated(userId, password);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onError(int errCode, String errStr) {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Only the flag is cleared. The stored user id and password remain in preferences.
     */
    public void disableBiometricLogin(){
        if (authenticator != null) {
            authenticator.setEnabledFor(false, authenticator.getStoredUserId());
        }
    }

    /**
     * onSkipped ends setup whatever its outcome, and onAuthenticated carries the decrypted
     * password.
     */
    public interface LoginCallback {
        void onSkipped();

        void onAuthenticated(String userId, String password);
    }
}
