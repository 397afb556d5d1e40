/*
 * Declares the account operations: logins, registrations, email code verification and resends,
 * password rule and reset, contact messages and SSO option lookup. Each operation reports its
 * outcome through a Callback rather than a return value.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.isdk.protocol.ResponseData;

/**
 * Every method returns void and takes the listener as its last parameter, so a caller learns of
 * success or failure only through that listener.
 */
public interface AccountApi extends BaseApi {
    void registerWithQrToken(String email, String verification_code, String first_name, String last_name,
                             String pass_code, String qrToken, Callback<Void> listener);

    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, Callback<Void> listener);

    void contactUs(String email, String name, String message, Callback<Void> listener);

    void loginWithEmail(String email, String password, String orgId, boolean isBuddy, Callback<Void> listener);

    void registerWithInvitationToken(String email, String passcode, String token, String first_name,
                                     String last_name, String timezone, Callback<Void> listener);

    void getPasswordRule(Callback<ResponseData> listener);

    void verifyLocalEmailCode(String email, String verification_code, Callback<Void> listener);

    void resendLocalEmailCode(String email, String qrToken, Callback<Void> listener);

    void resendConfirmationEmail(String email, Callback<Void> listener);

    void loginWithAccessToken(String access_token, Callback<Void> listener);

    void sendPasswordResetLink(String email, Callback<Void> listener);

    void retrieveSsoOptions(Callback<SsoOptions> listener);
}
