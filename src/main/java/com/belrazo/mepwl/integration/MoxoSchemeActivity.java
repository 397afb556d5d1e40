/*
 * Routes incoming intents to the right screen and then finishes itself. onCreate closes any open
 * client session first, then sorts the intent. Share intents (SEND or SEND_MULTIPLE) go to the
 * share helper and router under request code 9, and onActivityResult opens the chosen binder in
 * the chat screen. Custom-scheme links are handled only when they carry a login action. https
 * links pass a chain of checks, after which resolveLinkHandler picks a LinkHandler by path. That
 * handler runs at once when connected, or after a ConnectionWaiter sees the connection. The
 * handler reports back through the inner callback classes, which start the next screen and finish;
 * each of them first checks isAlive, since results can arrive after the activity has started to
 * end.
 */
package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import base.link.handler.LinkHandler;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.core.share.ShareIntentHelper;
import com.belrazo.binder.core.share.ShareIntentRouter;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.ConnectionWaiter;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Helper activity that handles custom scheme links, https links and share intents.
 */
public class MoxoSchemeActivity extends AppCompatActivity {

    /**
     * Callbacks from handlers, dialogs and API calls can arrive after finish() or destroy, so UI
     * work is guarded by this check.
     */
    private boolean isAlive() {
        return !isDestroyed() && !isFinishing();
    }

    /**
     * Only request code 9, the share flow, is handled. Any code-9 result finishes the activity,
     * including a cancel or a result with no binder, while other request codes leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, OpenChat.ChatActivity.class);
                if (AppEnvironment.getContext() instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The binder comes back wrapped under "extra_open_in_binder"; with no extras or no
                // binder nothing is started, but the activity still finishes below.
                BinderVoMapper vo = data.getExtras() == null ? null : Parcels.unwrap(
                        data.getExtras().getParcelable("extra_open_in_binder"));

                if (vo != null) {
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    // The result's own extras are forwarded, and the binder is re-wrapped under
                    // the key the chat screen reads, "UserBinderVO".
                    extras.putParcelable("UserBinderVO", Parcels.wrap(vo));
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MepClient.closeSession();

        Intent intent = getIntent();
        // This flag stays true unless a branch hands finishing over to a later callback or dialog.
        // An unknown action, a VIEW intent without data, or a scheme other than the two below
        // therefore finishes at once.
        boolean shouldClose = true;
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                shouldClose = false;
                // the result comes back with request code 9 in onActivityResult
                ShareIntentHelper.handleShareIntent(this, 9, intent);
                ShareIntentRouter.routeShareIntent(this, 9, intent);
            } else if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if ("moxo".equalsIgnoreCase(scheme)) {
                        // Only a pending logout keeps the activity open here; see handleMoxoLink.
                        shouldClose = handleMoxoLink(uri);
                    } else if ("https".equalsIgnoreCase(scheme)) {
                        // Every failure branch of handleHttpsLink shows a dialog that finishes on
                        // dismiss, so the activity is not closed here.
                        shouldClose = false;
                        handleHttpsLink(uri);
                    }
                }
            }
        }
        if (shouldClose) {
            finish();
        }
    }

    private void startOnBoarding(Uri uri) {
        Intent i = OnBoardingActivity.uriIntent(this, uri);
        startActivity(i);
    }

    /**
     * The checks run in this order: network, host, domain, path, the universal prefix, and then
     * the handler. For example, with site names enabled and no linked account, a link to another
     * host with path /universal/meet links the client to that host and then reaches
     * SessionLinkHandler.
     */
    private void handleHttpsLink(Uri uri) {
        if (!MimeTypes.isNetworkAvailable(this)) {
            Log.d("MoxoSchemeActivity", "process link failed, network unavailable");
            showNetworkUnavailableDialog();
            return;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
            showInvalidLinkDialog();
            return;
        }

        // A link for another domain is accepted only when no account is linked and site names are
        // enabled. In that case the client is linked to that host before the path is checked.
        // The domain names the port too when it has one, so the link's authority is compared.
        if (!uri.getAuthority().equals(ChatClientDelegateImpl.getInstance().getBaseDomain())) {
            if (MEPClient.isLinked() || !isSiteNameEnabled()) {
                Log.d("MoxoSchemeActivity", "process link failed, other domain link[{}]!", uri);
                showInvalidLinkDialog();
                return;
            }

            // The null is cast to LinkConfig to select that overload of linkWithDomain.
            MEPClient.linkWithDomain(host, (LinkConfig) null);
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
            showInvalidLinkDialog();
            return;
        }

        boolean universal = path.startsWith("/universal");
        // With site names enabled, only paths under /universal are accepted. With them disabled,
        // both prefixed and plain paths reach resolveLinkHandler.
        if (isSiteNameEnabled() && !universal) {
            Log.d("MoxoSchemeActivity", "process link failed, unsupported link[{}]!", uri);
            showInvalidLinkDialog();
            return;
        }

        // A null handler means an unknown path. A handler that does not report itself deferred is
        // rejected as malformed. A deferred one runs now if the core is connected, or else behind
        // a progress dialog once ConnectionWaiter calls onConnected.
        final LinkHandler handler = resolveLinkHandler(uri);
        if (handler == null) {
            Log.d("MoxoSchemeActivity", "process link failed, unsupported link[{}]!", uri);
            showInvalidLinkDialog();
        } else if (!handler.isDeferred()) {
            Log.d("MoxoSchemeActivity", "process link failed, malformed link[{}]!", uri);
            showInvalidLinkDialog();
        } else if (!CoreManager.getInstance().isConnected()) {
            ProgressDialogs.show(this);
            new ConnectionWaiter() {
                @Override
                protected void onConnected() {
                    ProgressDialogs.dismiss();
                    handler.execute();
                }
            }.start();
        } else {
            handler.execute();
        }
    }

    /**
     * Returns whether onCreate should finish now. A link without a login action returns true and
     * does nothing else.
     */
    private boolean handleMoxoLink(final Uri uri) {
        boolean shouldClose = true;
        // A link that names its login action itself is read as it is, so its token keeps any
        // encoded "+" or "%"; else the whole link is decoded before parsing, so an action
        // parameter inside an encoded part is still found.
        final Uri loginUri = uri.isHierarchical() && "login".equalsIgnoreCase(uri.getQueryParameter("action"))
                ? uri : Uri.parse(Uri.decode(uri.toString()));
        String action = loginUri.getQueryParameter("action");
        if ("login".equalsIgnoreCase(action)) {
            // When an account is linked, it is logged out first, and onboarding starts whether the
            // logout succeeds or fails.
            if (MEPClient.isLinked()) {
                MEPClient.logout(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        startOnBoarding(loginUri);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        startOnBoarding(loginUri);
                        finish();
                    }
                });
                // The activity stays open until the logout callback finishes it.
                shouldClose = false;
            } else {
                // With no account linked, shouldClose stays true, so onCreate finishes right after
                // onboarding is started.
                startOnBoarding(loginUri);
            }
        }
        return shouldClose;
    }

    /**
     * Paths are matched exactly, so a trailing slash or an extra segment gives null and an
     * "unsupported link" dialog.
     */
    private LinkHandler resolveLinkHandler(Uri uri) {
        LinkHandler handler = null;
        String path = uri.getPath();

        // strip universal part if matched
        if (path.startsWith("/universal")) {
            // "/universal" is 10 characters long, so "/universal/meet" becomes "/meet", and
            // "/universal" alone becomes "" and matches nothing.
            path = path.substring(10);
        }

        if ("/meet".equals(path)) {
            handler = new SessionLinkHandler(uri, sessionKey -> {
                // Home or onboarding is started before the meet screen so that it sits beneath it.
                routeAfterLogin();
                HandleJoinMeetActivity.start(MoxoSchemeActivity.this, uri, uri.getHost(), sessionKey);
                finish();
            });
        } else if ("/groupjoin".equals(path)) {
            String action = uri.getQueryParameter("action");
            // The action is compared case-insensitively; a missing or other action falls through
            // to the invite handler.
            if ("timeline".equalsIgnoreCase(action)) {
                handler = new TimelineLinkHandler(uri, new TimelineCallback());
            } else {
                // The QR flag is passed on as JoinCallback's requireLogin.
                boolean isQrInvite = InviteLinkHandler.isQrInvite(uri);
                handler = new InviteLinkHandler(uri, new JoinCallback(isQrInvite));
            }
        } else if ("/orgjoin".equals(path)) {
            // Register onboarding (openRegisterUri) opens this link until its create-password
            // page is left or the connection drops.
            PrefUtils.put(this, "register_uri", uri.toString());
            handler = new RegisterLinkHandler(uri, new OrgJoinCallback());
        } else if ("/applink/group".equals(path)) {
            handler = new ConnectLinkHandler(uri, new AppLinkCallback());
        }
        return handler;
    }

    /**
     * When linked, this opens home only if neither home screen is running. Otherwise it reopens
     * onboarding with the stored register link, unless onboarding is already running.
     */
    private void routeAfterLogin() {
        if (MEPClient.isLinked()) {
            if (ActivityRouter.isHomeAbsent(this)) {
                ActivityRouter.openHome(this);
            }
        } else {
            if (ActivityRouter.isOnBoardingAbsent(this)) {
                ActivityRouter.openRegisterUri(this);
            }
        }
    }

    /**
     * Read from the config on each call rather than cached.
     */
    private static boolean isSiteNameEnabled() {
        return ConfigManager.getInstance().getBoolean(R.bool.enable_site_name);
    }

    private void showExitDialog() {
        MimeTypes.showErrorAlert(this, this::finish);
    }

    private void showInvalidLinkDialog() {
        MXAlertDialog.showAlert(this, getString(R.string.Invalid_Link),
                getString(R.string.We_could_not_recognize_this_link),
                R.string.Dismiss, this::finish);
    }

    private void showNetworkUnavailableDialog() {
        // The cast picks the listener type for the method reference.
        MimeTypes.showNetworkErrorAlert(this, (MXAlertDialog.OnButtonClickListener) this::finish);
    }

    /**
     * clearTask adds CLEAR_TOP and CLEAR_TASK. NEW_TASK is added for an Application context, since
     * Android needs it to start an activity from a context that is not an activity.
     */
    public static Intent createIntent(Context context, Uri uri, boolean clearTask) {
        Intent i = new Intent(context, MoxoSchemeActivity.class);
        if (clearTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.setData(uri);
        return i;
    }

    /**
     * The shared base for link callbacks; every method does nothing once the activity is finishing
     * or destroyed.
     */
    private class LinkCallback implements LinkHandler.Callback {

        @Override
        public void hideProgress() {
            if (isAlive()) {
                ProgressDialogs.dismiss();
            }
        }

        @Override
        public void showProgress() {
            if (isAlive()) {
                ProgressDialogs.show(MoxoSchemeActivity.this);
            }
        }

        @Override
        public void onNetworkUnavailable() {
            if (isAlive()) {
                showNetworkUnavailableDialog();
            }
        }

        @Override
        public void onDismissRequested() {
            if (isAlive()) {
                showExitDialog();
            }
        }

        @Override
        public void onFinish() {
            if (isAlive()) {
                finish();
            }
        }
    }

    private final class JoinCallback extends LinkCallback implements InviteLinkHandler.InviteLinkCallback {

        /**
         * Holds the QR-invite flag that resolveLinkHandler computes.
         */
        private final boolean requireLogin;

        JoinCallback(boolean requireLogin) {
            this.requireLogin = requireLogin;
        }

        @Override
        public void onLinkResolved(String inviteToken, Attachment2 binder) {
            if (!isAlive()) {
                return;
            }

            Intent intent;
            if (MEPClient.isLinked()) {
                if (ActivityRouter.isHomeAbsent(MoxoSchemeActivity.this)) {
                    ActivityRouter.openHome(MoxoSchemeActivity.this);
                }
                intent = BusinessCardActivity.createCardIntent(MoxoSchemeActivity.this,
                        inviteToken, binder, requireLogin);
            } else {
                intent = OnBoardingActivity.businessCardIntent(MoxoSchemeActivity.this,
                        inviteToken, binder, requireLogin);
            }

            startActivity(intent);
            finish();
        }

        @Override
        public void onJoinFailed() {
            if (isAlive()) {
                // The dismiss action finishes the activity.
                InviteLinkHandler.showInvalidLinkDialog(MoxoSchemeActivity.this, requireLogin, () -> finish());
            }
        }
    }

    /**
     * Handles register links, and it is also the base of AppLinkCallback, so connect links reuse
     * these three screens.
     */
    private class OrgJoinCallback extends LinkCallback implements RegisterLinkHandler.RegisterLinkView {

        @Override
        public void showConnectDialog(String inviteToken, Attachment2 binder, String source) {
            if (isAlive()) {
                startActivity(OnBoardingActivity.signupWithInvitationIntent(
                        MoxoSchemeActivity.this, inviteToken, binder, source));
                finish();
            }
        }

        @Override
        public void showInvalidLink() {
            if (isAlive()) {
                MXAlertDialog.showAlert(MoxoSchemeActivity.this,
                        getString(R.string.title_request_new_invitation),
                        getString(R.string.request_new_invitation),
                        R.string.OK, MoxoSchemeActivity.this::finish
                );
            }
        }

        @Override
        public void showDeepLinkPrompt(final Uri uri) {
            if (isAlive()) {
                MXAlertDialog.OnChoiceListener listener = new MXAlertDialog.OnChoiceListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        MepClient.UriHandler uh = MepClient.getUriHandler();
                        if (uh != null) {
                            uh.onUriReceived(uri);
                        }
                        finish();
                    }
                };
                MXAlertDialog.showConfirm(MoxoSchemeActivity.this,
                        getString(R.string.You_Are_Already_Logged_In),
                        getString(R.string.You_need_to_log_out_before_you_can_log_in_with_a_different_account),
                        R.string.Log_Out, R.string.Cancel, listener);
            }
        }
    }

    /**
     * Adds the connect-link outcomes on top of the register-link ones. Each one starts the
     * matching screen and finishes.
     */
    private final class AppLinkCallback extends OrgJoinCallback implements
            ConnectLinkHandler.ConnectLinkView {

        @Override
        public void showInviteEmail(final String email, final String token) {
            if (isAlive()) {
                startActivity(OnBoardingActivity.loginIntent(MoxoSchemeActivity.this, email, token));
                finish();
            }
        }

        @Override
        public void showMessage(String relationId) {
            if (isAlive()) {
                // Opens the chat for the relation id and finishes without starting an activity
                // itself.
                MEPClient.openChat(relationId, 0L, null);
                finish();
            }
        }

        @Override
        public void showRelation(Relation relation) {
            if (isAlive()) {
                startActivity(BusinessCardActivity.createConnectedIntent(MoxoSchemeActivity.this,
                        relation));
                finish();
            }
        }

    }

    /**
     * The timeline join does the same post-login routing that meet links use, then finishes.
     */
    private final class TimelineCallback extends LinkCallback implements TimelineLinkHandler.TimelineLinkListener {

        @Override
        public void onTimelineJoin() {
            if (!isAlive()) {
                return;
            }
            routeAfterLogin();
            finish();
        }
    }
}
