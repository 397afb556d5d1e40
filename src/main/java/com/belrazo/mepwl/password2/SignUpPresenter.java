/*
 * Operations the sign-up screen asks of its presenter: sending and checking verification codes,
 * the email and invite-token submit paths, whether email must be typed, and the resulting session
 * token.
 */
package com.belrazo.mepwl.password2;

import com.belrazo.binder.core.base.BasePresenter;

public interface SignUpPresenter extends BasePresenter<SignUpView, Void> {
    void verifyCode(String email, String verificationCode);
    boolean isEmailEntryRequired();

    void requestVerificationCode(String email);

    void sendVerificationEmail(String email);

    void submitSignUp(String email, String verificationCode, String firstName, String lastName, String password, String clientId);

    void submitSignUpWithToken(String password, String firstName, String lastName, String clientId);

    String getSessionToken();
}
