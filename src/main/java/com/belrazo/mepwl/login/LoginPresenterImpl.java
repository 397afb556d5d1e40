/*
 * Runs an email-and-password or SSO-token login through the SDK and reports progress, errors and
 * success to an attached LoginView. Both login paths first link a non-empty domain. They then
 * share onLoggedIn and onLoginFailed as their callbacks, so the view gets the same progress and
 * error handling either way. After a successful login, a non-empty QR token is handed to
 * InviteLinkHandler and its outcome is stored in businessCard or joinId, which the view can read
 * through the getters before the path-specific success action runs. The view may be detached at
 * any time, and every callback checks it for null before touching it.
 */
package com.belrazo.mepwl.login;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Logs in with email and password (MepClient.linkWithEmail2) or with an SSO token
 * (MEPClient.linkWithAccessToken). A QR token given at creation is resolved after login into
 * the business card or the chat to open.
 */
public class LoginPresenterImpl implements LoginPresenter {
    private static final String TAG = "LoginPresenterImpl";

    /**
     * Fixed at construction. Null or empty skips invite resolution in onLoggedIn entirely, as
     * happens with the null token SsoPresenter passes.
     */
    private final String qrToken;
    private LoginView view;
    private String baseDomain;
    /**
     * Set only when the QR token resolves to a conversation. It stays null otherwise, including
     * when resolution fails.
     */
    private Relation businessCard;
    /**
     * Set only when the QR token resolves to a token, and null until then.
     */
    private String joinId;

    public LoginPresenterImpl(String qrToken) {
        this.qrToken = qrToken;
    }

    @Override
    public void initialize(String data) {
    }

    @Override
    public void attachView(LoginView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Clearing the view lets late SDK callbacks run without touching a gone screen, since each
        // of them checks the view for null.
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    @Override
    public Relation getBusinessCard() {
        return businessCard;
    }

    @Override
    public String getJoinId() {
        return joinId;
    }

    /**
     * A site domain (non-empty baseDomain) is linked first, so the login goes to that server.
     */
    @Override
    public void login(String baseDomain, String email, String password, String clientId,
                      boolean isInteractive, boolean isShowingOnUi) {
        Log.i(TAG, "login: domain={}, email={}, clientId={}", baseDomain, email, clientId);
        // Unlike loginSso, progress is shown only when the caller asks for it. The matching hide
        // still comes from onLoggedIn or onLoginFailed.
        if (isShowingOnUi && view != null) {
            view.showProgress();
        }
        // Linking runs before the login call so the request goes to the chosen server. An empty
        // domain skips the linkWithDomain call.
        linkDomain(baseDomain);
        MepClient.linkWithEmail2(email, password, baseDomain, true, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The fingerprint result runs only after any QR token has been handled, so the
                // view can already read businessCard or joinId.
                onLoggedIn(() -> {
                    if (view != null) {
                        view.onFingerprintResult(true);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                onLoginFailed(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void loginSso(String baseDomain, final String userId, final String token, boolean isInteractive) {
        Log.i(TAG, "loginSso: domain={}, userId={}", baseDomain, userId);
        if (view != null) {
            view.showProgress();
        }
        linkDomain(baseDomain);
        MEPClient.linkWithAccessToken(token, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onLoggedIn(() -> {
                    if (view != null) {
                        // The SSO user and token go back to the view only after onLoggedIn has
                        // finished with the QR token.
                        view.handleSsoLogin(userId, token);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                onLoginFailed(errorCode, errorMsg);
            }
        });
    }

    private void linkDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            MEPClient.linkWithDomain(domain, (LinkConfig) null);
        }
    }

    /**
     * Resolves the QR token, when there is one, before telling the view.
     */
    private void onLoggedIn(final Runnable next) {
        // With no token, progress is hidden here. With a token, hiding is left to the handler's
        // hideProgress callback.
        if (TextUtils.isEmpty(qrToken)) {
            if (view != null) {
                view.hideProgress();
            }
            next.run();
            return;
        }
        // Each of the four result callbacks, including onFailed and onSelfInvite, calls next, so
        // the login's success action runs whatever the token turns out to be.
        InviteLinkHandler.handleInviteToken(qrToken, new InviteLinkHandler.InviteCallback() {
            @Override
            public void onFailed(int errorCode) {
                Log.w(TAG, "qr token not resolved, errorCode={}", errorCode);
                // A failed resolution does not fail the login. The success action still runs, with
                // businessCard and joinId left unchanged.
                next.run();
            }

            @Override
            public void onConversationReady(Relation relation) {
                businessCard = relation;
                next.run();
            }

            @Override
            public void onTokenResolved(String token) {
                joinId = token;
                next.run();
            }

            @Override
            public void onSelfInvite() {
                next.run();
            }

            @Override
            public void hideProgress() {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void showProgress() {
                if (view != null) {
                    view.showProgress();
                }
            }
        });
    }

    private void onLoginFailed(int errorCode, String errorMsg) {
        Log.w(TAG, "login failed: errorCode={}, msg={}", errorCode, errorMsg);
        // Progress is hidden before the error is shown, so a failed login from either path does
        // not leave the spinner up.
        if (view != null) {
            view.hideProgress();
            view.showLoginError(errorCode);
        }
    }
}
