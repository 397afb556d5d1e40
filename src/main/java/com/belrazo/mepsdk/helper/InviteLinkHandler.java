/*
 * Turns group-join invite links into join results. As a UriHandler, canHandle accepts a link whose
 * action is invite or qr_invite and that carries a token. handle waits for a connection, fetches
 * the owner, then looks up the group member behind the token and reports through
 * InviteLinkCallback. The static helpers build such links, test their path and action, open them
 * inside this app or show the invalid-link dialog. handleInviteToken turns a token into a
 * conversation, reusing an existing one when it finds one.
 */
package com.belrazo.mepsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.sdk.service.BinderInteractor;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.TransactionRepository;
import com.belrazo.binder.sdk.service.TransactionRepositoryImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.core.BinderSubscriptions;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import base.link.handler.LinkHandler;
import base.link.handler.UriHandler;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class InviteLinkHandler extends UriHandler {
    private static final String logTag = "e";

    /**
     * Used for the whole handle flow and called without null checks, unlike the callback of
     * handleInviteToken, so it must not be null.
     */
    private final InviteLinkCallback progressCallback;

    /**
     * showProgress, hideProgress, onNetworkUnavailable and onDismissRequested come from
     * LinkHandler.Callback. Every path through handle calls hideProgress before its final outcome.
     */
    public interface InviteLinkCallback extends LinkHandler.Callback {
        void onLinkResolved(String inviteToken, Attachment2 attachment);

        void onJoinFailed();
    }

    public InviteLinkHandler(Uri uri, InviteLinkCallback callback) {
        super(uri);
        this.progressCallback = callback;
    }

    @Override
    public boolean canHandle() {
        // Both checks read query parameters only, not the path. A link with action=Invite and
        // token=t1 passes because the action is compared ignoring case, while one whose token is
        // empty or missing fails.
        final String action = uri.getQueryParameter("action");
        return ("qr_invite".equalsIgnoreCase(action) || ("invite".equalsIgnoreCase(action)))
                && !TextUtils.isEmpty(uri.getQueryParameter("token"));
    }

    @Override
    public void handle() {
        final Uri uri = this.uri;

        final String token = uri.getQueryParameter("token");
        progressCallback.showProgress();
        // The anonymous waiter uses the default 5000 ms; on timeout it hides progress and reports
        // the network as unavailable. Otherwise it proceeds once connected, which may happen right
        // inside start.
        new ConnectionWaiter() {

            @Override
            public void onTimeout() {
                progressCallback.hideProgress();
                progressCallback.onNetworkUnavailable();
            }

            @Override
            protected void onConnected() {
                // The owner is fetched first because the member-lookup error path needs its org
                // id; a failure here ends the flow with onJoinFailed.
                CoreManager.getInstance().getOwnerProvider().fetchOwner(new BaseApi.Callback<Owner>() {

                    @Override
                    public void onCompleted(Owner owner) {
                        handleOwner(owner);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        progressCallback.hideProgress();
                        progressCallback.onJoinFailed();
                    }
                });
            }

            private void handleOwner(final Owner owner) {
                TransactionRepository transactionRepository = new TransactionRepositoryImpl();

                // A new TransactionRepositoryImpl resolves the token to the group member's
                // Attachment2, and both outcomes hide progress before reporting.
                transactionRepository.retrieveGroupMember(token, new BaseApi.Callback<Attachment2>() {

                    @Override
                    public void onCompleted(Attachment2 entity) {
                        progressCallback.hideProgress();
                        // A token that resolves to a client link is refused with onJoinFailed; any
                        // other attachment is passed on together with the token.
                        if (entity.isClientLink()) {
                            Log.d(logTag, "handleLink failed, client link/QR code is NOT supported!");
                            progressCallback.onJoinFailed();
                        } else {
                            progressCallback.onLinkResolved(token, entity);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(logTag,
                                "handleLink failed, retrieve group member error[code={}, msg={}]",
                                errorCode, errorMessage);
                        progressCallback.hideProgress();

                        // In restricted mode, or when the owner's org id is empty, the link is
                        // reported unavailable. Otherwise onLinkResolved receives the token with a
                        // null attachment, and the card tells the link is not recognized.
                        boolean needLogin = TextUtils.isEmpty(owner.getOrgId());

                        if (ProfileInteractorImpl.getInstance().getCurrentUser().isRestrictedUser() || needLogin) {
                            progressCallback.onDismissRequested();
                        } else {
                            progressCallback.onLinkResolved(token, null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * True only for the action qr_invite, ignoring case; a plain invite action or a missing action
     * gives false.
     */
    public static boolean isQrInvite(Uri uri) {
        String action = uri.getQueryParameter("action");
        return "qr_invite".equalsIgnoreCase(action);
    }

    /**
     * The whole URI path is compared with /groupjoin ignoring case, so /GroupJoin passes, but
     * /groupjoin/, a path with a prefix, or a null path does not.
     */
    public static boolean isGroupJoinLink(Uri uri) {
        String path = uri.getPath();
        if (!"/groupjoin".equalsIgnoreCase(path)) {
            Log.d(logTag, "This is not group join link, path[{}] not matched!", path);
            return false;
        }
        return true;
    }

    /**
     * Builds the SDK provider's base URL followed by /groupjoin?action=qr_invite&token= and the
     * token as given. When the base URL has no path of its own, the result passes isGroupJoinLink
     * and, with a non-empty token, canHandle.
     */
    public static String buildQrInviteUrl(String token) {
        return String.format(Locale.getDefault(), "%s/groupjoin?action=qr_invite&token=%s",
                AppEnvironment.getInstance().getSdkConfig().getProvider().getBaseUrl(), token);
    }

    /**
     * Picks the QR-code or the link title and message pair and shows them with a single Dismiss
     * button; openGroupJoinLink passes null for onClickListener.
     */
    public static void showInvalidLinkDialog(Context context, boolean isQrCode,
            MXAlertDialog.OnButtonClickListener onClickListener) {
        int strId = isQrCode ? R.string.Invalid_QR_Code : R.string.Invalid_Link;
        int msgId =
                isQrCode ? R.string.We_were_unable_to_read_or_recognize_this_QR_code : R.string.We_could_not_recognize_this_link;

        MXAlertDialog.showAlert(context, context.getString(strId), context.getString(msgId),
                R.string.Dismiss, onClickListener);
    }

    /**
     * Same shape as buildQrInviteUrl but with action=invite, so isQrInvite returns false for the
     * result.
     */
    public static String buildInviteUrl(String token) {
        return String.format(Locale.getDefault(), "%s/groupjoin?action=invite&token=%s",
                AppEnvironment.getInstance().getSdkConfig().getProvider().getBaseUrl(), token);
    }

    /**
     * Only the path is checked here, not the action or the token. A matching link is sent again as
     * an ACTION_VIEW intent limited to this app's package, and it is started only when
     * ToastUtils.canResolve reports true; otherwise nothing happens. A path that does not match
     * always shows the QR-code version of the invalid dialog.
     */
    public static void openGroupJoinLink(Context context, Uri uri) {
        if (InviteLinkHandler.isGroupJoinLink(uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(context.getPackageName());
            if (ToastUtils.canResolve(context, intent)) {
                context.startActivity(intent);
            }
        } else {
            InviteLinkHandler.showInvalidLinkDialog(context, true, null);
        }
    }

    /**
     * Result callback for handleInviteToken. Each run ends with exactly one of onFailed,
     * onConversationReady or onSelfInvite, and each of these is preceded by hideProgress.
     */
    public interface InviteCallback {

        void onFailed(int errorCode);

        void onConversationReady(Relation relation);

        void onTokenResolved(String token);
        void onSelfInvite();

        void hideProgress();

        void showProgress();
    }

    /**
     * callback may be null, because every call on it is guarded; a null callback still runs the
     * same requests with no reports. The member behind the token decides the route: a token for
     * the current user ends with onSelfInvite, an internal current user gets a binder with that
     * member, and anyone else gets a relation. Error code 3000 is reported to onFailed as 200 and
     * any other code as 100, here and in both nested requests.
     */
    public static void handleInviteToken(final String token, final InviteCallback callback) {
        TransactionRepository transactionRepository = new TransactionRepositoryImpl();
        if (callback != null) {
            callback.showProgress();
        }
        transactionRepository.retrieveGroupMember(token, new BaseApi.Callback<Attachment2>() {

            @Override
            public void onCompleted(Attachment2 attachment) {
                OrgUser user = ProfileInteractorImpl.getInstance().getCurrentUser();
                // The self check comes first, so a token that belongs to the current user never
                // opens or creates a conversation.
                if (attachment.isMyself()) {
                    if (callback != null) {
                        callback.hideProgress();
                        callback.onSelfInvite();
                    }
                } else if (ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                    openBinderWithMember(attachment, user);
                } else {
                    createConversation(attachment);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.hideProgress();
                    callback.onFailed(errorCode == 3000 ? 200 : 100);
                }
            }

            // Reuses a binder already linked to the member's user id. Otherwise it creates one
            // whose invitees are the member and the current user, in that order, for example user
            // ids [member, current user].
            private void openBinderWithMember(Attachment2 attachment, final BaseMember baseMember) {
                Binder3 binder3 = CoreManager.getInstance().getBinderManager().findBinderByUserId(attachment.getUserId());
                if (binder3 != null) {
                    if (callback != null) {
                        callback.hideProgress();
                        callback.onConversationReady(binder3.getRelation());
                    }
                    return;
                }
                InviteesVO inviteesVO = new InviteesVO();
                inviteesVO.setUserIds(Arrays.asList(attachment.getUserId(), baseMember.getUserId()));

                BinderInteractor conversationOperation = new BinderInteractor();
                conversationOperation.create(inviteesVO, false, new BaseApi.Callback<Binder3>() {

                    @Override
                    public void onCompleted(Binder3 binder3) {
                        if (callback != null) {
                            callback.hideProgress();
                            callback.onConversationReady(binder3.getRelation());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.hideProgress();
                            callback.onFailed(errorCode == 3000 ? 200 : 100);
                        }
                    }
                });
            }

            // Looks up the member's relation and then that relation's binder; only when both exist
            // is the existing binder's relation reported at once.
            private void createConversation(Attachment2 entity) {
                BinderSubscriptions binderSubscriptions = CoreManager.getInstance().getBinderSubscriptions();
                Relation relation = binderSubscriptions.findRelation(entity.getUserId());
                Binder3 binder3 = relation == null ? null : binderSubscriptions.findBinder(relation);
                if (binder3 != null) {
                    if (callback != null) {
                        callback.hideProgress();
                        callback.onConversationReady(binder3.getRelation());
                    }
                    return;
                }

                if (relation == null) {
                    Log.d(logTag, "handle token, create relation...");
                } else {
                    Log.d(logTag, "handle token, create conversation...");
                }
                // A missing relation and a relation without a binder both go through
                // createRelationViaQrToken with the token. The two log lines only tell these
                // cases apart.
                ItemStore itemStore = new RelationManager();
                itemStore.subscribe( SdkProvider.getSdk(), null);
                itemStore.createRelationViaQrToken(token, new BaseApi.Callback<Map.Entry<String, Relation>>() {

                    @Override
                    public void onCompleted(Map.Entry<String, Relation> entry) {
                        if (callback != null) {
                            callback.hideProgress();
                            // The relation reported is the value of the returned entry; its key is
                            // not used.
                            callback.onConversationReady(entry.getValue());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.hideProgress();
                            callback.onFailed(errorCode == 3000 ? 200 : 100);
                        }
                    }
                });
            }
        });
    }
}
