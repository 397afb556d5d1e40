/*
 * Handles links whose action is exactly "register" and which carry a non-empty token. handle shows
 * progress and uses a ConnectionWaiter to wait for a connection, then fetches the group, and only
 * on success decodes the token. The decoded member and MEPClient.isLinked choose among a connect
 * dialog, a finish and a deep-link prompt on RegisterLinkView. A failed group fetch shows the
 * invalid-link screen, while a failed or null decode dismisses the view.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import base.link.handler.UriHandler;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.core.CoreManager;
import com.belrazo.core.GroupManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.ConnectionWaiter;

public final class RegisterLinkHandler extends UriHandler {

    private final RegisterLinkView view;

    public RegisterLinkHandler(@NonNull Uri uri, @NonNull RegisterLinkView view) {
        super(uri);
        this.view = view;
    }

    @Override
    public void handle() {
        // Unlike ConnectLinkHandler.handle, this does not re-check canHandle, so the token is
        // whatever the link carries.
        final String token = uri.getQueryParameter("token");
        final GroupManager groupManager = CoreManager.getInstance().getGroupManager();
        view.showProgress();
        // The anonymous waiter only does work once start is called at the end; onConnected then
        // begins the fetch chain.
        new ConnectionWaiter() {
            @Override
            protected void onConnected() {
                // The fetched Owner is never read; a successful fetch only gates the token decode.
                groupManager.fetchGroup(new BaseApi.Callback<Owner>() {
                    @Override
                    public void onCompleted(Owner value) {
                        fetchMember();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A group-fetch failure shows the invalid-link screen rather than
                        // dismissing, unlike a decode failure.
                        view.hideProgress();
                        view.showInvalidLink();
                    }
                });
            }

            private void fetchMember() {
                ProfileInteractorImpl.decodeInvitationToken(token,
                        new BaseApi.Callback<Attachment2>() {
                            @Override
                            public void onCompleted(@Nullable Attachment2 member) {
                                view.hideProgress();
                                if (member == null) {
                                    // Fail to retrieve group member
                                    view.onDismissRequested();
                                    return;
                                }

                                if (!MEPClient.isLinked()) {
                                    // Register links have no "rm" value, so the third argument is
                                    // null here, whereas ConnectLinkHandler passes its "rm".
                                    view.showConnectDialog(token, member, null);
                                } else {
                                    if (member.isMyself()) {
                                        // It's self invitation
                                        view.onFinish();
                                    } else {
                                        view.showDeepLinkPrompt(uri);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                view.hideProgress();
                                view.onDismissRequested();
                            }
                        });
            }
        }.start();
    }

    @Override
    public boolean canHandle() {
        String action = uri.getQueryParameter("action");
        // This is an exact, case-sensitive match on the action.
        if (!"register".equals(action)) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        return !TextUtils.isEmpty(token);
    }

    /**
     * The inherited View supplies showProgress, hideProgress, onDismissRequested, onFinish and
     * showInvalidLink, which both handlers call.
     */
    public interface RegisterLinkView extends View {

        void showConnectDialog(@NonNull String token,
                               @NonNull Attachment2 user,
                               @Nullable String token2);

        void showDeepLinkPrompt(@NonNull Uri uri);
    }
}
