/*
 * Implements the landing-page presenter by delegating both kinds of login and the view lifecycle
 * to an inner LoginPresenterImpl, while fetching the org itself. The inner presenter is built with
 * a null QR token, so its logins never resolve an invite. attachView and detachView pass the same
 * view on, so login progress and errors reach the landing page. fetchOrgInfo caches onboarding
 * state and then reports the org id.
 */
package com.belrazo.mepwl.onboarding.unlock;

import android.content.Context;

import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.CoreManager;
import com.belrazo.mepwl.login.LoginPresenterImpl;
import com.belrazo.mepwl.onboarding.OnBoardingHelper;
import com.belrazo.util.Log;

/**
 * UnlockingPresenter of the landing page: logins run through LoginPresenterImpl, the org of the
 * domain is fetched through GroupManager (READ_ORG_INFO).
 */
public class SsoPresenter implements UnlockingPresenter {

    /**
     * attachView can hand an InvitationView to this presenter, so InvitationView must be a
     * LoginView. The null QR token makes onLoggedIn skip invite resolution after login.
     */
    private final LoginPresenterImpl loginPresenter = new LoginPresenterImpl(null);
    private InvitationView view;

    @Override
    public void initialize(String data) {
    }

    @Override
    public void attachView(InvitationView view) {
        this.view = view;
        loginPresenter.attachView(view);
    }

    @Override
    public void detachView() {
        view = null;
        loginPresenter.detachView();
    }

    @Override
    public void cleanup() {
        view = null;
        loginPresenter.cleanup();
    }

    @Override
    public void setBaseDomain(String baseDomain) {
        loginPresenter.setBaseDomain(baseDomain);
    }

    @Override
    public void fetchOrgInfo() {
        CoreManager.getInstance().getGroupManager().fetchGroup(new BaseApi.Callback<Owner>() {
            @Override
            public void onCompleted(Owner owner) {
                // The sign-up switches of the org are cached for starts before it is fetched.
                Context context = AppEnvironment.getAppContext();
                // The app context can be null. In that case the onboarding state is not cached,
                // but the org id is still reported.
                if (context != null) {
                    OnBoardingHelper.saveSelfSignUpState(context);
                    OnBoardingHelper.cacheScanRmState(context);
                }
                // A completed fetch that yields a null owner reports nothing to the view.
                if (view != null && owner != null) {
                    view.onOrgIdUpdated(owner.getObjectId());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are only logged, and onOrgIdUpdated is not called.
                Log.w("SsoPresenter", "fetchOrgInfo: errorCode={}, msg={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void login(String baseDomain, String email, String password, String clientId,
                      boolean isInteractive, boolean isShowingOnUi) {
        loginPresenter.login(baseDomain, email, password, clientId, isInteractive, isShowingOnUi);
    }

    @Override
    public void ssoLogin(String baseDomain, String userId, String token, boolean isInteractive) {
        loginPresenter.loginSso(baseDomain, userId, token, isInteractive);
    }
}
