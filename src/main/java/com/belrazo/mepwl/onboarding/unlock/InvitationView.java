package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.mepwl.login.LoginView;

/**
 * For Invitation view class.
 */
public interface InvitationView extends LoginView {
    /**
     * The org of the app's domain is known.
     * @param orgId
     */
    void onOrgIdUpdated(String orgId);
}
