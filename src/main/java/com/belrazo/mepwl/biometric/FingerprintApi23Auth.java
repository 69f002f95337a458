/*
 * Runs the same encrypt-and-save or decrypt flow as BiometricPromptAuth, but through
 * FingerprintManager, with its own BiometricPromptDialog as the visible prompt. authenticate shows
 * the dialog, ties a cancellation signal to it in both directions, builds a keystore crypto object
 * from the stored IV and starts the scan. Closing the dialog cancels the signal, the scan then
 * ends with a canceled error, and AuthCallback turns that error into onCancelled. Each ending path
 * dismisses the dialog before the cipher result or error reaches the caller.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerprintApi23Auth implements BiometricImplementation {
    private Activity activity;
    private CancellationSignal cancellationSignal;
    private BiometricAuthenticator.AuthenticationCallback resultCallback;
    private BiometricPromptDialog promptDialog;

    /**
     * One callback object serves every scan this instance starts, and it reads the current mode,
     * value, dialog and result callback from the fields.
     */
    private FingerprintManager.AuthenticationCallback authCallback = new AuthCallback();
    private FingerprintManager fingerprintManager;
    private String pendingValue;
    private int mode = Cipher.ENCRYPT_MODE;

    public FingerprintApi23Auth(Activity activity) {
        this.activity = activity;
        fingerprintManager = getFingerprintManager(activity);
    }

    @Override
    public void authenticate(int mode, String value, CancellationSignal cancellationSignal, BiometricAuthenticator.AuthenticationCallback callback) {
        pendingValue = value;
        this.mode = mode;
        resultCallback = callback;
        // When encrypting, back presses and outside touches do not close the dialog, so only its
        // cancel text or the signal ends it; when decrypting, they do close it.
        if (mode == Cipher.ENCRYPT_MODE) {
            promptDialog = BiometricPromptDialog.newInstance(BiometricPromptDialog.PROMPT_ENCRYPT);
            promptDialog.setCancelable(false);
        } else {
            promptDialog = BiometricPromptDialog.newInstance(BiometricPromptDialog.PROMPT_DECRYPT);
            promptDialog.setCancelable(true);
        }
        // Closing the dialog, also by its cancel button, cancels the scan, whose canceled error
        // reports onCancelled to the caller.
        promptDialog.setListener(new BiometricPromptDialog.BiometricDialogListener() {
            @Override
            public void onDismissed() {
                // When the dismissal was itself caused by the signal's cancel listener below, the
                // signal is already cancelled and is left alone.
                if (FingerprintApi23Auth.this.cancellationSignal != null && !FingerprintApi23Auth.this.cancellationSignal.isCanceled()) {
                    FingerprintApi23Auth.this.cancellationSignal.cancel();
                }
            }

            @Override
            public void onCancelled() {
                if (FingerprintApi23Auth.this.resultCallback != null) {
                    FingerprintApi23Auth.this.resultCallback.onCancelled();
                }
            }
        });
        promptDialog.show(activity.getFragmentManager(), "BiometricPromptApi23");

        // A signal from the caller is used when one is given, so the caller can end the scan and
        // close the dialog; otherwise a new one is made.
        this.cancellationSignal = cancellationSignal;
        if (this.cancellationSignal == null) {
            this.cancellationSignal = new CancellationSignal();
        }
        // If the signal is already cancelled, Android runs this listener at once, so the dialog
        // closes right after being shown.
        this.cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (promptDialog != null) promptDialog.dismiss();
            }
        });
        try {
            KeyStoreCipherHelper keyStoreCipherHelper = new KeyStoreCipherHelper();
            // The IV is the URL-safe Base64 string saved under siv_key_name by the last successful
            // encryption.
            byte[] iv = Base64.decode(loadIv(), Base64.URL_SAFE);
            FingerprintManager.CryptoObject cryptoObject = keyStoreCipherHelper.createFingerprintCryptoObject(mode, iv);
            // Flags 0 and a null handler are passed, and the scan is ended through the signal set
            // up above.
            getFingerprintManager(activity).authenticate(cryptoObject, this.cancellationSignal, 0, authCallback, null);
        } catch (Exception e) {
            // Any key, IV or cipher setup failure is reported as code 200 with an empty message,
            // and the prompt closes, since no scan runs.
            if (promptDialog != null) promptDialog.dismiss();
            resultCallback.onError(200, "");
            e.printStackTrace();
        }

    }

    /**
     * Reads the same file and key that storeKeys writes after encrypting.
     */
    private String loadIv() {
        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.getString("siv_key_name", "");
    }

    /**
     * The manager is cached after the first lookup; where the service is absent it stays null,
     * which the availability checks treat as false.
     */
    private FingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager == null) {

            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    /**
     * Reports false, not an error, when no manager is available.
     */
    public boolean isHardwareAvailable() {

        if (fingerprintManager != null) {
            return fingerprintManager.isHardwareDetected();
        }
        return false;

    }

    public boolean hasEnrolledFingerprints() {
        if (fingerprintManager != null) {
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Returns the preference store's write result, which the encrypt path checks for both values.
     */
    public boolean storeKeys(String key, String value) {

        PreferenceStore preferenceStore = new PreferenceStore(activity, "key_biometric_file_name");
        return preferenceStore.putString(key, value);

    }

    private class AuthCallback extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId,
                                          CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            Log.d("BiometricPromptApi23", "onAuthenticationError() called with: errorCode = [" + errMsgId + "], errString = [" + errString + "]");
            // The dialog closes before the caller hears of the error.
            if (promptDialog != null) promptDialog.dismiss();

            switch (errMsgId) {
                // A canceled error, which also follows closing the dialog, and a lockout both
                // become onCancelled; other codes pass on with the system's message.
                case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                    resultCallback.onCancelled();
                    break;
                default:
                    resultCallback.onError(errMsgId, errString.toString());
                    break;
            }


        }


        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            Log.d("BiometricPromptApi23", "onAuthenticationFailed() called");

            // A non-matching finger does not end the scan. The user may try again, so it is
            // only shown, not reported as a failure.
            if (promptDialog != null)
                promptDialog.updateState(BiometricPromptDialog.STATE_FAILED);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);

            switch (helpMsgId) {
                // Help code 1021 is ignored. Any other help message is shown as a failed attempt;
                // the scan goes on.
                case 1021:
                    break;
                default:
                    if (promptDialog != null)
                        promptDialog.updateState(BiometricPromptDialog.STATE_FAILED);
                    break;
            }

        }

        @Override
        public void onAuthenticationSucceeded(
                FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The verified text is set just before the dialog is dismissed below.
            if (promptDialog != null)
                promptDialog.updateState(BiometricPromptDialog.STATE_VERIFIED);
            // The scan has ended, so the dialog closes whatever the result turns out to be.
            if (promptDialog != null) promptDialog.dismiss();
            // Without a callback the cipher is not run.
            if (resultCallback == null) return;
            // No crypto object means no cipher, so the result counts as failed.
            if (result.getCryptoObject() == null) {
                resultCallback.onFailed();
                return;
            }

            Cipher cipher = result.getCryptoObject().getCipher();

            if (mode == Cipher.DECRYPT_MODE) {
                // An empty or null value fails before the cipher runs.
                if (TextUtils.isEmpty(pendingValue)) {
                    resultCallback.onFailed();
                    return;
                }
                try {
                    // The value is decoded from URL-safe Base64, decrypted, then made into a
                    // string with the platform default charset; padding or block-size errors
                    // become onFailed.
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
                    // The IV is read after encryption and saved with the ciphertext, since a later
                    // decryption needs the same one.
                    byte[] iv = cipher.getIV();
                    final String encryptedData = Base64.encodeToString(encrypted, Base64.URL_SAFE);
                    final String ivb4 = Base64.encodeToString(iv, Base64.URL_SAFE);
                    // If the ciphertext write fails, && skips the IV write and the caller gets
                    // onFailed; on success the caller receives the stored ciphertext string.
                    if (storeKeys("se_key_name", encryptedData) && storeKeys("siv_key_name", ivb4)) {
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

    }
}
