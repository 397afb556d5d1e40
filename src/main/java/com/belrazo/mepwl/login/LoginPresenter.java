package com.belrazo.mepwl.login;

import com.belrazo.binder.framework.mvp.BasePresenter;
import com.belrazo.binder.model.entity.Relation;

/**
 * A BasePresenter which controls the operations for login and SSO
 */
public interface LoginPresenter extends BasePresenter<LoginView, String> {

    /**
     * Set the domain a login without a site name goes to
     */
    void setBaseDomain(String baseDomain);

    /**
     * Get the business card
     */
    Relation getBusinessCard();

    /**
     * Get the joinId
     */
    String getJoinId();

    /**
     * Login with email, password
     *
     * @param baseDomain      The base domain
     * @param email           The email
     * @param password        The password
     * @param clientId        The client id
     * @param isInteractive   Whether the login is interactive
     * @param isShowingOnUi   Whether the login is shown on the UI
     */
    void login(String baseDomain, String email, String password, String clientId,
               boolean isInteractive, boolean isShowingOnUi);

    /**
     * Login with SSO
     *
     * @param baseDomain      The base domain
     * @param userId          The user Id
     * @param token           The token
     * @param isInteractive   Whether the login is interactive
     */
    void loginSso(String baseDomain, String userId, String token, boolean isInteractive);
}
