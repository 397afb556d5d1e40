package com.belrazo.mepwl.login;

import com.belrazo.binder.framework.mvp.BaseView;

/**
 * View to display the login actions.
 */
public interface LoginView extends BaseView {

    /**
     * Show the login error with error code.
     *
     * @param errorCode The login error code.
     */
    void showLoginError(int errorCode);

    /**
     * Handle the SSO login operation
     *
     * @param userId User ID
     * @param token  Token
     */
    void handleSsoLogin(String userId, String token);

    /**
     * Retry to login with SSO
     *
     * @param userId User ID
     * @param token  Token
     */
    void onRetryLogin(String userId, String token);

    /**
     * Open the SSO login page
     */
    void openSsoLogin();

    /**
     * Callback the fingerprint result
     *
     * @param success       The fingerprint result
     */
    void onFingerprintResult(boolean success);
}
