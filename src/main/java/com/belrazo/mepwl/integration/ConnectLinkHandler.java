/*
 * Decides whether a link carries a signup or connect action and turns it into an outcome on the
 * supplied ConnectLinkView. handle re-checks canHandle, shows progress, and decodes the "rm"
 * parameter asynchronously. A decoded client link is rejected; any other result, null included, is
 * routed by the action to handleSignup or handleConnect. Signup decodes the "token" parameter as a
 * second step and weighs both results, with MEPClient.isLinked, to pick a connect dialog, a
 * deep-link prompt, a finish or openContact. openContact hands "rm" to InviteLinkHandler and
 * forwards each of its callbacks to the view.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import base.link.handler.UriHandler;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.util.Log;

public final class ConnectLinkHandler extends UriHandler {

    private static final String TAG = "d";
    private final ConnectLinkView view;

    public ConnectLinkHandler(@NonNull Uri uri, @NonNull ConnectLinkView view) {
        super(uri);
        this.view = view;
    }

    /**
     * Check if the specific link is invitation signup link.
     * @param uri The target link
     * @return true if the link is invitation signup link, otherwise return false
     */
    public static boolean isSignupLink(@NonNull Uri uri) {
        // The comparison is exact and case-sensitive, so "Signup" does not match, and a link with
        // no action parameter yields false.
        return "signup".equals(uri.getQueryParameter("action"));
    }

    public static boolean isConnectLink(@NonNull Uri uri) {
        return "connect".equals(uri.getQueryParameter("action"));
    }

    @Override
    public boolean canHandle() {
        // Both actions need a non-empty "rm"; signup also needs "token" and connect needs "email".
        // For example, "?action=connect&rm=x" with no email returns false, and any other action
        // returns false.
        String action = this.uri.getQueryParameter("action");
        String rm = this.uri.getQueryParameter("rm");
        if ("signup".equals(action)) {
            String token = this.uri.getQueryParameter("token");
            if (StringUtils.isEmpty(rm) || StringUtils.isEmpty(token)) {
                return false;
            }

            return true;
        } else if ("connect".equals(action)) {
            String email = uri.getQueryParameter("email");
            if (StringUtils.isEmpty(rm) || StringUtils.isEmpty(email)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void handle() {
        // Re-checking here means a direct call on an unsupported link dismisses the view instead
        // of decoding a missing "rm".
        if (!canHandle()) {
            this.view.onDismissRequested();
            return;
        }

        this.view.showProgress();
        String rm = this.uri.getQueryParameter("rm");
        // The decoded value may be null; both handleSignup and handleConnect accept a null member.
        ProfileInteractorImpl.decodeInvitationToken(rm, new BaseApi.Callback<Attachment2>() {
            @Override
            public void onCompleted(Attachment2 member) {
                view.hideProgress();
                // Only a non-null client link is rejected here; a null member goes on to the
                // action branch.
                if (member != null && member.isClientLink()) {
                    Log.d(TAG, "handleLink failed, client link/QR code is NOT supported!");
                    view.showInvalidLink();
                    return;
                }
                // canHandle passed, so the action is one of these two and exactly one branch runs.
                if (isSignupLink(uri)) {
                    handleSignup(member);
                } else if (isConnectLink(uri)) {
                    handleConnect(member);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "handleLink failed, retrieve group member error[code={}, msg={}]",
                        errorCode, errorMessage);
                view.hideProgress();
                // A decode error dismisses the view for either action, after the progress started
                // in handle is hidden.
                view.onDismissRequested();
            }
        });
    }

    /**
     * The checks run in a fixed order: not linked shows the invite-email screen with email and rm;
     * linked under a different email shows the deep-link prompt; a null or own member finishes;
     * only then is the contact opened.
     */
    private void handleConnect(@Nullable Attachment2 member) {
        String rm = this.uri.getQueryParameter("rm");
        String email = uri.getQueryParameter("email");
        if (!MEPClient.isLinked()) {
            view.showInviteEmail(email, rm);
            return;
        }

        String email2 = ProfileInteractorImpl.getInstance().getCurrentUser().getEmail();
        // email is non-empty because canHandle required it. The match is exact and case-sensitive,
        // so signed in as "a@x" with a link for "A@x" still shows the prompt.
        if (!email.equals(email2)) {
            view.showDeepLinkPrompt(uri);
            return;
        }

        // A null member from the "rm" decode is handled the same way as one that is the current
        // user.
        if (member == null || member.isMyself()) {
            // It's self invitation
            view.onFinish();
            return;
        }

        openContact(rm);
    }

    /**
     * Decodes "token" as a second step and checks, in order: null result dismisses; not linked
     * opens the connect dialog with token, decoded member and rm; a token that is not the current
     * user prompts; a null or own "rm" member finishes; otherwise the contact is opened.
     */
    private void handleSignup(@Nullable Attachment2 member) {
        String rm = this.uri.getQueryParameter("rm");
        final String token = this.uri.getQueryParameter("token");
        // Progress is shown again because the callback in handle already hid it before routing
        // here.
        this.view.showProgress();
        ProfileInteractorImpl.decodeInvitationToken(token,
                new BaseApi.Callback<Attachment2>() {
                    @Override
                    public void onCompleted(@Nullable Attachment2 tokenMember) {
                        view.hideProgress();
                        if (tokenMember == null) {
                            // Fail to retrieve group member
                            view.onDismissRequested();
                            return;
                        }

                        if (!MEPClient.isLinked()) {
                            view.showConnectDialog(token, tokenMember, rm);
                        } else if (!tokenMember.isMyself()) {
                            view.showDeepLinkPrompt(uri);
                        } else if (member == null || member.isMyself()) {
                            view.onFinish();
                        } else {
                            openContact(rm);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        view.hideProgress();
                        view.onDismissRequested();
                    }
                });
    }

    /**
     * The "rm" value is passed in as the token. Inside onTokenResolved the parameter of the same
     * name shadows it, so the message shown is the value the callback resolved, not this input.
     */
    private void openContact(String token) {
        InviteLinkHandler.handleInviteToken(token, new InviteLinkHandler.InviteCallback() {
            @Override
            public void onTokenResolved(@Nullable final String token) {
                view.showMessage(token);
            }

            @Override
            public void onSelfInvite() {
                view.onFinish();
            }

            @Override
            public void hideProgress() {
                view.hideProgress();
            }

            @Override
            public void showProgress() {
                view.showProgress();
            }

            @Override
            public void onConversationReady(@NonNull Relation relation) {
                view.showRelation(relation);
            }

            @Override
            public void onFailed(int errCode) {
                // Any error code ends in the invalid-link screen; the code itself is not used.
                view.showInvalidLink();
            }
        });
    }

    /**
     * Extending RegisterLinkView lets this view take showConnectDialog and showDeepLinkPrompt,
     * along with the progress and dismiss methods, so both handlers can drive the same screen.
     */
    public interface ConnectLinkView extends RegisterLinkHandler.RegisterLinkView {

        void showRelation(@NonNull Relation relation);

        void showMessage(@Nullable String message);

        void showInviteEmail(@NonNull String email, @NonNull String token);

    }
}
