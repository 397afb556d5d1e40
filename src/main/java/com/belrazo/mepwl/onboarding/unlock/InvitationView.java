package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.mepwl.login.LoginView;

/**
 * For Invitation view class.
 */
public interface InvitationView extends LoginView {
    /**
     * To display email.
     * @param email
     */
    void showEmail(String email);
}
