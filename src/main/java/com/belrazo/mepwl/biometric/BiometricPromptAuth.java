/*
 * Encrypts a value behind a system biometric prompt and saves it, or decrypts a saved value the
 * same way. authenticate records the mode and value, builds the prompt, asks KeyStoreCipherHelper
 * for a cipher built with the stored IV, and starts the prompt. AuthCallback then runs the cipher
 * and reports to the caller's callback. A successful encryption writes the ciphertext and the
 * cipher's IV to a preference file, and a later decryption reads that IV back. The negative
 * button, a system cancel and a lockout all reach the caller as onCancelled.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.mepwl.R;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class BiometricPromptAuth implements BiometricImplementation {
    private Activity activity;
    private CancellationSignal cancellationSignal;
    private BiometricAuthenticator.AuthenticationCallback resultCallback;

    private BiometricPrompt biometricPrompt;
    private FingerprintManager fingerprintManager;
    private String pendingValue;
    private int mode = Cipher.ENCRYPT_MODE;

    public BiometricPromptAuth(Activity activity) {
        this.activity = activity;
        fingerprintManager = getFingerprintManager(activity);
    }

    @Override
    public void authenticate(int mode, String value, CancellationSignal cancellationSignal, BiometricAuthenticator.AuthenticationCallback callback) {
        // The value and mode are kept in fields because the cipher work happens later, in
        // AuthCallback, once the user is verified.
        pendingValue = value;
        this.mode = mode;
        // Each call gets a new signal, which both the prompt and the negative button use.
        this.cancellationSignal = new CancellationSignal();

        String desc;
        if (mode == Cipher.ENCRYPT_MODE) {
            desc = BrandingConfig.getInstance().applyBranding(activity.getString(R.string.remind_fingerprint_login));
        } else {
            desc = BrandingConfig.getInstance().applyBranding(activity.getString(R.string.remind_fingerprint_login));
        }
        resultCallback = callback;
        // Button clicks, and below, the authentication callbacks, are delivered on the activity's
        // main executor.
        biometricPrompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.fingerprint))
                .setDescription(desc)
                .setNegativeButton(activity.getResources().getString(R.string.Cancel), activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The signal's cancel listener below reports onCancelled.
                        if (BiometricPromptAuth.this.cancellationSignal != null) {
                            BiometricPromptAuth.this.cancellationSignal.cancel();
                        }
                    }
                })
                .build();

        this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                resultCallback.onCancelled();
            }
        });

        try {
            KeyStoreCipherHelper keyStoreCipherHelper = new KeyStoreCipherHelper();
            // The IV is the URL-safe Base64 string saved by the last successful encryption; the
            // helper receives it together with the mode.
            byte[] iv = Base64.decode(loadIv(), Base64.URL_SAFE);
            BiometricPrompt.CryptoObject cryptoObject = keyStoreCipherHelper.createBiometricCryptoObject(iv, mode);
            biometricPrompt.authenticate(cryptoObject, this.cancellationSignal, activity.getMainExecutor(), new AuthCallback());
        } catch (Exception e) {
            // As in FingerprintApi23Auth, a key, IV or cipher setup failure is reported as code 200.
            resultCallback.onError(200, "");
            e.printStackTrace();
        }
    }

    /**
     * Looks the manager up once and caches it; the lookup gives null where the service is absent.
     */
    private FingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    /**
     * Checks only the platform feature flag, not whether any fingerprint is enrolled.
     */
    public boolean isFingerprintAvailable() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * Returns false when no fingerprint manager could be obtained.
     */
    public boolean hasEnrolledFingerprints() {
        if (fingerprintManager != null) {
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Both the ciphertext and its IV are written through here into the same preference file; the
     * return value is the store's write result.
     */
    public boolean storeKeys(String key, String value) {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.putString(key, value);
    }

    /**
     * Reads the IV under the same file and key that a successful encryption writes.
     */
    private String loadIv() {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.getString("siv_key_name", "");
    }

    private class AuthCallback extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            switch (errMsgId) {
                // A lockout is reported like a user cancel; every other error code passes on with
                // the system's code and text.
                case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                    resultCallback.onCancelled();
                    break;
                default:
                    resultCallback.onError(errMsgId, errString.toString());
                    break;
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            // A help message is shown by the prompt itself and ends nothing, so it is not reported.
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Without a callback there is no one to report to, so the cipher is not run.
            if (resultCallback == null) return;
            // A result without a crypto object has no cipher to use, so it counts as failed.
            if (result.getCryptoObject() == null) {
                resultCallback.onFailed();
                return;
            }

            Cipher cipher = result.getCryptoObject().getCipher();

            if (mode == Cipher.DECRYPT_MODE) {
                // An empty or null value has nothing to decrypt and fails before the cipher runs.
                if (TextUtils.isEmpty(pendingValue)) {
                    resultCallback.onFailed();
                    return;
                }
                try {
                    // The value is decoded from URL-safe Base64, decrypted, and turned into a
                    // string with the platform default charset.
                    byte[] decryptData = cipher.doFinal(Base64.decode(pendingValue, Base64.URL_SAFE));
                    resultCallback.onSucceeded(new String(decryptData));
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    resultCallback.onFailed();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    resultCallback.onFailed();

                }
            } else {
                try {
                    byte[] encrypted = cipher.doFinal(pendingValue.getBytes());
                    // The IV comes from the cipher after encryption, and decryption needs the same
                    // one, so it is saved next to the ciphertext.
                    byte[] iv = cipher.getIV();
                    final String encryptedData = Base64.encodeToString(encrypted, Base64.URL_SAFE);
                    final String ivb4 = Base64.encodeToString(iv, Base64.URL_SAFE);
                    // The && stops at the first failed write: if the ciphertext is not stored, the
                    // IV is not written either and the caller gets onFailed.
                    if (storeKeys("se_key_name", encryptedData) && storeKeys("siv_key_name", ivb4)) {
                        // The caller receives the encoded ciphertext, the same string that was
                        // stored.
                        resultCallback.onSucceeded(encryptedData);
                    } else {
                        resultCallback.onFailed();
                    }
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    resultCallback.onFailed();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    resultCallback.onFailed();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // A non-matching finger does not end the prompt: the user may try again, so it is not
            // reported as a failure.
        }
    }

}
