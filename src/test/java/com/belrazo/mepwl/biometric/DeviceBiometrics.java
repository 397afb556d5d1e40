package com.belrazo.mepwl.biometric;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.belrazo.device.keystore.AndroidKeyStoreProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.concurrent.Executor;

/**
 * The device's part in fingerprint tests: the key store provider a phone has, a fingerprint sensor
 * with one finger enrolled and a secure lock screen (Robolectric's shadows), and the system prompt,
 * whose answers the test gives as the hardware would.
 */
final class DeviceBiometrics {

    private DeviceBiometrics() {
    }

    /** Installs the key store provider and sets up the sensor and the lock screen. */
    static void setUp() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Context app = RuntimeEnvironment.getApplication();
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    /**
     * The system prompt: as Robolectric's, and it keeps the crypto object it was given, which the
     * hardware hands back unlocked when the finger matches.
     */
    @Implements(BiometricPrompt.class)
    public static class Prompt extends ShadowBiometricPrompt {
        static BiometricPrompt.CryptoObject crypto;
        static Executor executor;
        static BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        @Override
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel,
                                    Executor executor, BiometricPrompt.AuthenticationCallback callback) {
            super.authenticate(crypto, cancel, executor, callback);
            Prompt.crypto = crypto;
            Prompt.executor = executor;
            Prompt.callback = callback;
        }

        static boolean isShowing() {
            return callback != null;
        }

        /** The finger matches: the prompt's crypto object comes back unlocked. */
        static void fingerMatches() {
            final BiometricPrompt.AuthenticationCallback answer = callback;
            final BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                    BiometricPrompt.AuthenticationResult.class,
                    ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                    ReflectionHelpers.ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            callback = null;
            executor.execute(() -> answer.onAuthenticationSucceeded(result));
        }

        /** Too many tries: the sensor is locked out and the prompt answers an error. */
        static void lockedOut() {
            callback = null;
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                    BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        }

        /** The person closes the prompt. */
        static void cancelled() {
            callback = null;
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                    BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        }
    }
}
