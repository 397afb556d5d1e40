/*
 * Runs two fingerprint flows on top of BiometricAuthenticator. To enable, enableFingerprintLogin
 * checks the config flag and device readiness, records the user and asks in a dialog; it then runs
 * the prompt in encrypt mode with the password, stores what comes back and turns the user's switch
 * on. To log in, login reads the stored user, runs the prompt in decrypt mode on the stored
 * password and passes the user name and result to onCredentialsReady.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.ui.common.DialogBuilder;
import com.belrazo.mepwl.R;

import javax.crypto.Cipher;

public class BiometricLogin {
    private Activity activity;
    private BiometricAuthenticator authenticator;

    /**
     * onCredentialsReady is called only by the login flow, and onFinished only by the enable flow.
     */
    public interface LoginCallback {
        void onCredentialsReady(String userName, String password);

        void onFinished();
    }

    public BiometricLogin(Activity act) {
        this.activity = act;
        this.authenticator = new BiometricAuthenticator(act);
    }

    /**
     * Starts the prompt only while the user's switch is still off and the device has an enrolled
     * fingerprint and hardware; otherwise it ends the flow with onFinished.
     */
    private void authenticateIfEnabled(final String userName, final String passwd, final LoginCallback loginCallback) {
        if (!authenticator.isFingerprintSwitchEnabled(userName)) {
            if (authenticator.hasEnrolledFingerprints()
                    && authenticator.isHardwareDetected()) {
                authenticate(userName, passwd, loginCallback);
                return;
            }
        }
        if (loginCallback != null) {
            loginCallback.onFinished();
        }
    }

    private void authenticate(final String userName, final String passwd, final LoginCallback loginCallback) {
        // An empty password returns here without any callback, so the caller gets no onFinished.
        if (TextUtils.isEmpty(passwd)) {
            return;
        }
        // When the device is not ready, no prompt is shown and no callback fires.
        if (authenticator.isFingerprintReady()) {
            authenticator.authenticate(Cipher.ENCRYPT_MODE, passwd, new BiometricAuthenticator.AuthCallback() {
                @Override
                public void onPasswordReceived(String passwd) {
                    // The returned string becomes the stored password that authenticateForLogin
                    // later passes back in decrypt mode.
                    authenticator.setStoredPassword(passwd);
                    // Sets the switch to the opposite of its current value. authenticateIfEnabled
                    // only reaches this point with the switch off, so the switch ends up true.
                    authenticator.setFingerprintSwitchEnabled(!authenticator.isFingerprintSwitchEnabled(userName), userName);
                    if (loginCallback != null) {
                        loginCallback.onFinished();
                    }
                }

                // Help events leave the flow waiting. onFinished is reached on success, cancel
                // or error.
                @Override
                public void onHelp() {

                }

                @Override
                public void onCancel() {
                    if (loginCallback != null) {
                        loginCallback.onFinished();
                    }
                }

                @Override
                public void onError(int errorCode, String errString) {
                    if (loginCallback != null) {
                        loginCallback.onFinished();
                    }
                }
            });
        }
    }

    public boolean isFeatureAvailable() {
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_biometric_login) &&
                authenticator != null && authenticator.isFingerprintReady()) {
            return true;
        }
        return false;
    }

    /**
     * Turns off the switch of whichever user id is stored. The stored password is not touched.
     */
    public void disableFingerprintLogin() {
        if (authenticator != null) {
            authenticator.setFingerprintSwitchEnabled(false, authenticator.getStoredUserId());
        }
    }

    public void enableFingerprintLogin(final String userName, final String passwd, final LoginCallback loginCallback) {
        if (!ConfigManager.getInstance().getBoolean(R.bool.enable_biometric_login) ||
                !authenticator.isFingerprintReady()) {
            if (loginCallback != null) {
                loginCallback.onFinished();
            }
            return;
        }

        // Compared before setStoredUserId below replaces the stored id, so the previous user's
        // flag can still be found and cleared.
        if (!TextUtils.equals(userName, authenticator.getStoredUserId())) {
            // Disable fingerprint switch for old user.
            authenticator.setFingerprintSwitchEnabled(false, authenticator.getStoredUserId());
        }

        if (!authenticator.isFingerprintSwitchEnabled(userName)) {
            // Stored before the dialog appears, so the new user id stays even if the user taps
            // Skip.
            authenticator.setStoredUserId(userName);
            showEnableDialog(userName, passwd, loginCallback);
        } else {
            if (loginCallback != null) {
                loginCallback.onFinished();
            }
        }
    }

    public void cancelAuthentication() {
        if (authenticator != null) {
            authenticator.cancelAuthentication();
        }
    }

    public void login(Context context, final LoginCallback loginCallback) {
        if (authenticator == null || !this.isFingerprintEnabledForUser()) {
            showFingerprintNotEnabledDialog(context);
            return;
        }
        String userName = authenticator.getStoredUserId();
        // If the switch is on but hardware is no longer detected, the switch is turned off and no
        // prompt or callback follows.
        if (authenticator.isFingerprintSwitchEnabled(userName) &&
                authenticator.hasEnrolledFingerprints()) {
            if (authenticator.isHardwareDetected()) {
                authenticateForLogin(userName, loginCallback);
            } else {
                authenticator.setFingerprintSwitchEnabled(false, userName);
            }
        }
    }

    private void authenticateForLogin(final String userName, final LoginCallback loginCallback) {
        // Cancel, error and help results are dropped, so the caller hears back only on success.
        authenticator.authenticate(Cipher.DECRYPT_MODE, authenticator.getStoredPassword(), new BiometricAuthenticator.AuthCallback() {
            @Override
            public void onPasswordReceived(String passwd) {
                if (loginCallback != null) {
                    loginCallback.onCredentialsReady(userName, passwd);
                }
            }

            @Override
            public void onHelp() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int errorCode, String errString) {

            }
        });
    }

    public boolean isFingerprintEnabledForUser() {
        if (this.isFeatureAvailable()) {
            if (authenticator.isFingerprintSwitchEnabled(authenticator.getStoredUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Enable, which runs
     * authenticateIfEnabled, or Skip, which ends the flow with onFinished.
     */
    private void showEnableDialog(final String username, final String passwd, final LoginCallback loginCallback) {
        DialogBuilder builder = new DialogBuilder(activity);

        builder.setTitle(R.string.Log_in_with_fingerprint);
        builder.setMessage(R.string.Would_you_like_to_use_your_fingerprint);
        builder.setPositiveButton(R.string.Enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                authenticateIfEnabled(username, passwd, loginCallback);
            }
        });

        builder.setNegativeButton(R.string.Skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (loginCallback != null) {
                    loginCallback.onFinished();
                }
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Uses the given context rather than the stored activity, and its Dismiss button only closes
     * the dialog.
     */
    public void showFingerprintNotEnabledDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);

        builder.setTitle(R.string.Fingerprint_log_in_not_enbaled);
        builder.setMessage(R.string.You_need_to_sign_in_be_able_to_use_your_fingerprint_to_log_in);
        builder.setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }
}
