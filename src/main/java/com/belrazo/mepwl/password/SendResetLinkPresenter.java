/*
 * Sends a password reset link for an email and reports progress, success or failure to the
 * attached view. With a non-empty domain it first asks MEPClient to link to that domain, then
 * waits on a connection-state listener registered with ProgressHelper before sending. Without a
 * domain it sends at once. attachView creates the account service and helper, and detachView
 * removes any listener still waiting.
 */
package com.belrazo.mepwl.password;

import android.text.TextUtils;

import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.mvp.base.Presenter;
import com.belrazo.binder.ui.util.ProgressHelper;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.util.Log;

public class SendResetLinkPresenter extends Presenter<SendResetLinkView, Void> implements ResetPasswordPresenter {

    private AccountApi accountService;
    private ProgressHelper progressHelper;
    /**
     * Domain and email are kept in fields because the connection-state listener gets only a state
     * and must send the most recent request.
     */
    private String domain;
    private String email;

    /**
     * State 1 sends the stored request and states 2 and 3 report error 3000. Each of these
     * unregisters the listener, while any other state leaves it waiting.
     */
    private BaseApi.Callback<Integer> connectionStateListener = new BaseApi.Callback<Integer>() {
        @Override
        public void onCompleted(Integer state) {
            Log.d("SendResetLinkPresenter", "onConnectionChange, state={}", state);
            switch (state) {
                case 1:
                    doSendPasswordResetLink(domain, email);
                    progressHelper.unregister();
                    break;
                case 2:
                case 3:
                    if (view != null) {
                        view.hideProgress();
                        view.showError(3000, null);
                    }
                    progressHelper.unregister();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }
    };

    public SendResetLinkPresenter() {
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    /**
     * The request uses only the email, and domain is just passed to the view on success. Both
     * outcomes hide progress and are skipped if the view has been detached.
     */
    private void doSendPasswordResetLink(final String domain, final String email) {
        Log.d("SendResetLinkPresenter", "doSendPasswordResetLink(), doamin={}, email={}", domain, email);
        accountService.sendPasswordResetLink(email, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.showSuccess(domain, email);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("SendResetLinkPresenter", "sendPasswordResetLink(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void sendResetLink(String domain, String email) {
        // These are stored before linking, since the listener reads them later.
        this.domain = domain;
        this.email = email;
        if (view != null) {
            view.showProgress();
        }
        if (!TextUtils.isEmpty(domain)) {
            // Link to the domain first; the reset link is sent once the connection state reports success.
            MEPClient.linkWithDomain(domain, (LinkConfig) null);
            progressHelper.register(connectionStateListener);
        } else {
            // A null or empty domain skips linking and sends straight away.
            doSendPasswordResetLink(domain, email);
        }
    }

    @Override
    public void attachView(SendResetLinkView view) {
        super.attachView(view);
        // sendResetLink depends on both of these, so attachView must run first.
        accountService = new AccountApiImpl();
        progressHelper = new ProgressHelper();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unregistering here stops a later connection state from sending a link for a view that is
        // gone.
        if (progressHelper != null) {
            progressHelper.unregister();
            progressHelper = null;
        }
    }
}
