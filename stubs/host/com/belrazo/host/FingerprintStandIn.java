/*
 * Stand-in for the device's fingerprint sensor behind the system's BiometricPrompt (Robolectric's
 * own prompt shadow answers without the caller's crypto object). It is a Robolectric shadow of
 * android.hardware.biometrics.BiometricPrompt (register it with
 * @Config(shadows = FingerprintStandIn.class)) that keeps the pending authenticate call, and
 * touch(fingerId) plays a finger on the sensor: an enrolled finger ends the prompt with success
 * and the caller's crypto object; any other finger is a failed attempt and the prompt stays.
 * pressCancel() is the user tapping the prompt's Cancel button.
 * install(app) declares the device through Robolectric's shadows (fingerprint feature, sensor, one
 * enrolled finger ENROLLED_FINGER, secure keyguard) and installs KeyStoreStandIn. Host side only.
 */
package com.belrazo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

@Implements(BiometricPrompt.class)
public class FingerprintStandIn {
    /** The id of the finger that install enrolls. */
    public static final int ENROLLED_FINGER = 0;

    private static BiometricPrompt.CryptoObject crypto;
    private static CancellationSignal cancel;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;
    private static BiometricPrompt prompt;

    @RealObject
    private BiometricPrompt realPrompt;

    public static void install(Application app) {
        reset();
        KeyStoreStandIn.install();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ShadowKeyguardManager keyguard = Shadow.extract(app.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
    }

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel,
                                Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        // Only records the call, with no checks and no dialog, while the framework rejects a null
        // crypto object, signal, executor or callback with IllegalArgumentException and shows the
        // prompt.
        FingerprintStandIn.crypto = crypto;
        FingerprintStandIn.cancel = cancel;
        FingerprintStandIn.executor = executor;
        FingerprintStandIn.callback = callback;
        FingerprintStandIn.prompt = realPrompt;
    }

    /** The prompt's Cancel button: the prompt closes and the button's listener runs on its executor. */
    public static void pressCancel() {
        if (!isShowing()) {
            return;
        }
        Object button = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
        reset();
        Executor deliver = ReflectionHelpers.getField(button, "executor");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        deliver.execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
    }

    /** Whether a prompt is waiting for a finger. */
    public static boolean isShowing() {
        return callback != null && !cancel.isCanceled();
    }

    /** A finger on the sensor while the prompt shows; the answer arrives on the caller's executor. */
    public static void touch(int fingerId) {
        if (!isShowing()) {
            return;
        }
        final BiometricPrompt.AuthenticationCallback answer = callback;
        final Executor deliver = executor;
        if (isEnrolled(fingerId)) {
            BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                    BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                    ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            reset();
            deliver.execute(() -> answer.onAuthenticationSucceeded(result));
        } else {
            // Failed attempts can repeat without limit here, while on a device repeated failures
            // end authentication with a lockout error.
            deliver.execute(answer::onAuthenticationFailed);
        }
    }

    private static boolean isEnrolled(int fingerId) {
        FingerprintManager sensor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        for (Fingerprint finger : sensor.getEnrolledFingerprints()) {
            if (finger.getBiometricId() == fingerId) {
                return true;
            }
        }
        return false;
    }

    @Resetter
    public static void reset() {
        crypto = null;
        cancel = null;
        executor = null;
        callback = null;
        prompt = null;
    }
}
