package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.binder.framework.mvp.BasePresenter;

/**
 * Presenter of the pre-login landing page: the org of the app's domain, and login with email
 * and password or with an SSO token.
 */
public interface UnlockingPresenter extends BasePresenter<InvitationView, String> {

    void setBaseDomain(String baseDomain);

    /**
     * Reads the org of the app's domain and hands its id to the view (onOrgIdUpdated).
     */
    void fetchOrgInfo();

    void login(String baseDomain, String email, String password, String clientId,
               boolean isInteractive, boolean isShowingOnUi);

    void ssoLogin(String baseDomain, String userId, String token, boolean isInteractive);
}
