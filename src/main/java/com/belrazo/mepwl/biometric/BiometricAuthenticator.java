/*
 * Picks a biometric backend by SDK level when constructed, forwards authentication to it, and
 * answers whether biometric login is usable on this device. It also keeps the password, the user
 * id and per-user enabled flags in one private preferences file named "key_biometric_file_name",
 * opening a PreferenceStore on it for each call. The capability checks cast the backend using the
 * same SDK tests as the constructor, so each cast matches the class that was created.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricAuthenticator {

    private Activity activity;
    private BiometricImplementation implementation;


    public BiometricAuthenticator(Activity activity) {
        this.activity = activity;
        // The API 28 check must come first, because API 28 devices also pass the API 23 test and
        // would otherwise get the older fingerprint backend.
        if (supportsBiometricPrompt()) {
            implementation = new BiometricPromptAuth(activity);
        } else if (supportsFingerprintManager()) {
            implementation = new FingerprintApi23Auth(activity);
        }
    }

    private boolean supportsBiometricPrompt() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private boolean supportsFingerprintManager() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }


    /**
     * Below API 23 no backend is set, so callers should first confirm isBiometricUsable, which is
     * false there. The CancellationSignal is created here and not kept, so callers cannot cancel
     * the prompt through it.
     */
    public void authenticate(int mode, String password, AuthenticationCallback callback) {
        implementation.authenticate(mode, password, new CancellationSignal(), callback);
    }

    public boolean hasEnrolledFingerprints() {
        if (supportsBiometricPrompt()) {
            return ((BiometricPromptAuth) implementation).hasEnrolledFingerprints();
        } else if (supportsFingerprintManager()) {
            return ((FingerprintApi23Auth) implementation).hasEnrolledFingerprints();
        }

        return false;
    }

    public boolean isHardwareDetected() {
        if (supportsBiometricPrompt()) {
            return ((BiometricPromptAuth) implementation).isFingerprintAvailable();
        } else if (supportsFingerprintManager()) {
            return ((FingerprintApi23Auth) implementation).isHardwareAvailable();
        }

        return false;
    }

    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            return true;
        }

        return false;
    }

    public boolean isBiometricUsable() {
        // The SDK test comes first, so below API 23 the keyguard service is never queried.
        boolean available = supportsFingerprintManager()
                && isHardwareDetected()
                && hasEnrolledFingerprints()
                && isKeyguardSecure();

        return available;
    }


    public String getStoredPassword() {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        // Returns an empty string when nothing has been stored yet.
        return storage.getString("key_biometric_password", "");
    }

    public void storePassword(String password) {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        storage.putString("key_biometric_password", password);
    }

    public void storeUserId(String userId) {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        storage.putString("key_biometric_user_id", userId);
    }

    public String getStoredUserId() {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        return storage.getString("key_biometric_user_id", "");
    }

    public boolean isEnabledFor(String userId) {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        // The flag key is the prefix joined with the user id: user "42" reads
        // "key_biometric_switch_enable42". A key that is missing reads as false.
        return storage.getBoolean("key_biometric_switch_enable" + userId, false);
    }

    public void setEnabledFor(boolean enabled, String userId) {
        PreferenceStore storage = new PreferenceStore(activity, "key_biometric_file_name");
        storage.putBoolean("key_biometric_switch_enable" + userId, enabled);
    }

    /**
     * After an encrypt-mode run, BiometricLoginManager stores the string passed to onSucceeded.
     * After a decrypt-mode run, it hands that string to login.
     */
    public interface AuthenticationCallback {
        void onSucceeded(String password);

        void onFailed();

        void onCancelled();

        void onError(int errCode, String errStr);
    }
}
