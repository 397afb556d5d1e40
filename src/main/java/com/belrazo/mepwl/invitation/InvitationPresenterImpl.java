/*
 * Presenter for an invitation or business-card screen. `attachView` shows the contact when a
 * binder was given, and an invalid-link state when it was not. `onConnectClicked` branches on
 * whether the client is linked. If linked, it resolves the invite through `InviteLinkHandler` and
 * forwards each callback to the view. If not, it starts onboarding with either `target` or the
 * org's default relation manager. Every view call is null-checked because `cleanup` and
 * `detachView` clear the view while async callbacks may still arrive.
 */
package com.belrazo.mepwl.invitation;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.InviteLinkHandler;

final class InvitationPresenterImpl implements BusinessCardPresenter {
    private BusinessCardView view;
    /**
     * `target` serves as the invite token input when linked and as the onboarding argument when a
     * binder exists.
     */
    private final String target;
    private final Attachment2 binder;

    InvitationPresenterImpl(String target, Attachment2 binder) {
        this.target = target;
        this.binder = binder;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void onConnectClicked() {
        // When linked, progress, success, conversation and failure all come back through the
        // callback rather than being handled here.
        if (MEPClient.isLinked()) {
            InviteLinkHandler.handleInviteToken(target, new InviteLinkHandler.InviteCallback() {
                @Override
                public void onTokenResolved(String token) {
                    if (view != null) {
                        view.openSession(token);
                    }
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

                @Override
                public void onConversationReady(Relation r) {
                    if (view != null) {
                        view.showRelationPage(r);
                    }
                }

                @Override
                public void onSelfInvite() {

                }

                @Override
                public void onFailed(int errCode) {
                    if (view != null) {
                        view.showResultDialog(errCode);
                    }
                }
            });
        } else if (view != null) {
            // Without a binder, onboarding signs up with the org's default relation manager. If
            // the org has none, a -1 result dialog is shown.
            if (binder != null) {
                view.openOnboarding(target);
            } else {
                String defaultRm = CoreManager.getInstance().getGroupManager().hasOrg()
                        ? CoreManager.getInstance().getGroupManager().getOrg().getDefaultRm() : null;
                if (TextUtils.isEmpty(defaultRm)) {
                    view.showResultDialog(-1);
                } else {
                    view.openOnboarding(defaultRm);
                }
            }
        }
    }

    @Override
    public void attachView(BusinessCardView view) {
        this.view = view;
        // The view must be non-null here because it is dereferenced at once, unlike in the
        // callbacks.
        if (binder != null) {
            this.view.showContact(binder, target);
        } else {
            this.view.showInvalidLink();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }
}
