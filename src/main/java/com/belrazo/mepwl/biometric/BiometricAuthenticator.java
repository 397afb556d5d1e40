/*
 * Chooses a biometric backend by API level and offers authentication, readiness checks and
 * per-user settings on top of it. The constructor picks PromptAuthenticator from API 28 and
 * FingerprintAuthenticator from API 23, and assigns nothing below that. authenticate,
 * isHardwareDetected and hasEnrolledFingerprints delegate to that choice. The stored password, the
 * stored user id and the per-user switch flags all live in one private preferences file, which
 * each accessor reopens.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricAuthenticator {
    /**
     * Result of one authenticate call. onPasswordReceived gets the string the backend returns,
     * which BiometricLogin stores after encrypt mode and logs in with after decrypt mode.
     */
    public interface AuthCallback {
        void onPasswordReceived(String passwd);
        void onHelp();
        void onCancel();
        void onError(int errorCode, String errString);
    }
    private Activity activity;
    private BiometricImpl impl;

    public BiometricAuthenticator(Activity act) {
        this.activity = act;
        // Tested first because every API 28 device also passes the API 23 test.
        if (isPieOrLater()) {
            impl = new PromptAuthenticator(activity);
        } else if (isMarshmallowOrLater()) {
            impl = new FingerprintAuthenticator(activity);
        }
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void authenticate(int mode, String passwd, AuthCallback authCallback) {
        impl.authenticate(mode, passwd, new CancellationSignal(), authCallback);
    }

    public String getStoredPassword() {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        return store.getString("key_biometric_password", "");
    }

    public void setStoredUserId(String userName) {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        store.putString("key_biometric_user_id", userName);
    }

    /**
     * The casts rely on impl having been built under the same API checks, so these branches must
     * stay in step with the constructor.
     */
    public boolean isHardwareDetected() {
        if (isPieOrLater()) {
            PromptAuthenticator promptAuthenticator = (PromptAuthenticator)this.impl;
            return promptAuthenticator.isHardwareDetected();
        }else if (isMarshmallowOrLater()) {
            FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator) this.impl;
            return fingerprintAuthenticator.isHardwareDetected();
        } else {
            return false;
        }
    }

    /**
     * Requires API 23 or later, an enrolled fingerprint, detected hardware and a secured lock
     * screen. The API test runs first, so nothing else is asked on older devices.
     */
    public boolean isFingerprintReady() {
        return  isMarshmallowOrLater() &&
                hasEnrolledFingerprints() && isHardwareDetected() && isKeyguardSecure();
    }

    public boolean hasEnrolledFingerprints() {
        if (isPieOrLater()) {
            PromptAuthenticator promptAuthenticator = (PromptAuthenticator)this.impl;
            return promptAuthenticator.hasEnrolledFingerprints();
        } else if (isMarshmallowOrLater()) {
            FingerprintAuthenticator fingerprintAuthenticator = (FingerprintAuthenticator) this.impl;
            return fingerprintAuthenticator.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }

    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            return true;
        }
        return false;
    }

    /**
     * The null check covers devices below API 23, where impl is never assigned.
     */
    public void cancelAuthentication() {
        if (impl != null) {
            impl.cancel();
        }
    }

    public void setStoredPassword(String passwd) {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        store.putString("key_biometric_password", passwd);
    }

    public String getStoredUserId() {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        return store.getString("key_biometric_user_id", "");
    }

    /**
     * The user name is appended to the key prefix, so each user has a separate flag that defaults
     * to false; for example, user "ann" reads the key "key_biometric_switch_enableann".
     */
    public boolean isFingerprintSwitchEnabled(String userName) {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        return store.getBoolean("key_biometric_switch_enable" + userName, false);
    }

    public void setFingerprintSwitchEnabled(boolean isEnabled, String userName) {
        PreferenceStore store = new PreferenceStore(activity, "key_biometric_file_name");
        store.putBoolean("key_biometric_switch_enable" + userName, isEnabled);
    }
}
