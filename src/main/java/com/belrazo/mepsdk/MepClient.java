/*
 * Static entry point that wires the SDK into the host app. initMeetSdk registers two local
 * broadcast receivers, navigator launchers that open the meet-details screen inside a fragment
 * host, and plan-limit alert dialogs. The app-supplied live chat delegate, link handler and URI
 * handler are kept in static fields, and other code reads them back through the getters.
 * linkWithEmail2 logs out first when a different saved email was linked, then logs in and saves
 * domains and email. It finishes through subscribe, which loads the organization owner before
 * reporting completion. startLiveChat checks link state and permissions before it creates and
 * opens a chat.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableField;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.api.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.core.push.LiveChatDelegate;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.planlimit.PlanLimitListener;
import com.belrazo.binder.planlimit.PlanLimitManager;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.UiCommon;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.meetdetails.MeetDetailsFragment;
import com.belrazo.mepsdk.receiver.NetworkReceiver;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class MepClient {
    private static LiveChatDelegate liveChatDelegate;
    private static LinkHandler linkHandler;
    private static UriHandler uriHandler;

    /**
     * Returns the chat flag held by ObservableFlags itself rather than a copy, so callbacks added
     * to it see its later changes.
     */
    public static ObservableField<Boolean> getOnlineFlag() {
        return ObservableFlags.isChatFlagOn;
    }

    public static ObservableField<Boolean> getLoggedInFlag() {
        return ObservableFlags.isDomainFlagOn;
    }


    /**
     * Wall-clock milliseconds of the latest ACTION_ACTIVITY broadcast. MepConnectionManager resets
     * it to 0 when the connection drops. It is package-private so code in this package can read
     * it.
     */
    static long lastActivityTime;

    /**
     * get live chat delegate instance
     *
     * @return live chat delegate instance
     */
    public static LiveChatDelegate getLiveChatDelegate() {
        return liveChatDelegate;
    }

    public static LinkHandler getLinkHandler() {
        return linkHandler;
    }

    public static UriHandler getUriHandler() {
        return uriHandler;
    }

    /**
     * init mep sdk
     */
    public static void initMeetSdk() {
        // Call this once. Each call creates and registers another NetworkReceiver and registers
        // activityReceiver again, on top of any earlier registrations.
        registerReceivers();

        // register fragment for meet details fragment
        AppEnvironment.getNavigator().addListener(new UiCommon.Launcher() {
            @Override
            public void onLaunch(Context context, Bundle params) {
                // Starting the host for a result needs an Activity, so a launch from any other
                // kind of context is ignored and nothing opens.
                if (context instanceof Activity) {

                    String clsName = MeetDetailsFragment.class.getName();
                    // Opens MeetDetailsFragment by class name inside the FRAGMENT_HOST activity.
                    // It forwards the launch params, uses 133 as the request code and tags the
                    // fragment with MeetDetailsFragment.TAG.
                    ToastUtils.startFragmentForResult((Activity) context, 133, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), clsName,
                            params, MeetDetailsFragment.TAG);
                }
            }
        });
        // A second launcher is added to the same navigator after the meet-details one.
        AppEnvironment.getNavigator().addListener(new b.f.b.NoOpLauncher());
        // register alert dialogs for plan limit
        registerPlanLimitDialogs();
    }

    /**
     * Both receivers are registered through LocalBroadcastManager on the application context. They
     * therefore hear only broadcasts sent in-process through that manager, and they are not tied
     * to any single activity's lifetime.
     */
    private static void registerReceivers() {
        NetworkReceiver networkReceiver = new NetworkReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(AppActions.ACTION_NETWORK);
        LocalBroadcastManager.getInstance(MEPClient.application)
                .registerReceiver(networkReceiver, networkIntentFilter);

        // register broadcast action for activity
        IntentFilter activityIntentFilter = new IntentFilter();
        activityIntentFilter.addAction(AppActions.ACTION_ACTIVITY);
        LocalBroadcastManager.getInstance(MEPClient.application)
                .registerReceiver(activityReceiver, activityIntentFilter);
    }

    /**
     * Sets lastActivityTime to the current time whenever an ACTION_ACTIVITY broadcast arrives. The
     * action check keeps other actions from touching the timestamp if the filter is ever widened.
     */
    private static BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppActions.ACTION_ACTIVITY.equals(action)) {
                setLastActivityTime(System.currentTimeMillis());
            }
        }
    };

    /**
     * Installs one listener on PlanLimitManager. Only the schedule-limit and member-limit
     * callbacks act, each by showing an alert on the current activity; every other callback, the
     * file limit included, is empty.
     */
    private static void registerPlanLimitDialogs() {
        PlanLimitManager.setListener(new PlanLimitListener() {

            @Override
            public void onAccepted(String type, long delay) {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onChanged(String type, long previous, long current) {

            }

            @Override
            public void onRemoved(String type, long size) {

            }

            @Override
            public void onEvent() {

            }

            @Override
            public void onUpdated(String type, long status) {

            }

            @Override
            public void onFileLimitReached(long maxSize) {
                // do nothing, do not handle
            }

            @Override
            public void onScheduleLimitReached(long maxDate) {
                // PrettyTime uses Date(0) as its reference, so maxDate is rendered as a span
                // measured from the epoch rather than from now. The resulting phrase fills the
                // placeholder of the schedule-limit message.
                String time = new PrettyTime(new Date(0)).format(new Date(maxDate));
                MXAlertDialog.show(AppEnvironment.getCurrentActivity(),
                        AppEnvironment.formatString(R.string.to_schedule_longer_than_upgrade_your_plan, new Object[]{time}), null);
            }

            @Override
            public void onMemberLimitReached(long maxMembers) {
                // maxMembers is boxed as a Long into the format arguments of the participant-limit
                // message, which is shown on whatever activity is current at that moment.
                MXAlertDialog.show(AppEnvironment.getCurrentActivity(),
                        AppEnvironment.formatString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, new Object[]{maxMembers}), null);

            }
        });
    }

    public static void closeSession() {
        MEPClient.ensureInitialized();
    }


    /**
     * Builds a meet-details fragment for the given binder and passes the click listener through to
     * it; the last argument is fixed to true.
     */
    public static Fragment createMeetFragment(Binder3 binder, ActionListener buttonClickListener) {
        return MeetDetailsFragment.newInstance(binder, buttonClickListener, true);
    }

    /**
     * set live chat delegate
     */
    public static void setLiveChatDelegate(LiveChatDelegate delegate) {
        liveChatDelegate = delegate;
    }

    public static void setLinkHandler(LinkHandler handler) {
        linkHandler = handler;
    }

    public static void setUriHandler(UriHandler handler) {
        uriHandler = handler;
    }


    /**
     * login with access token
     */
    public static void loginWithToken(String token, ApiCallback<Void> listener) {
        // Delegates entirely to MEPClient.linkWithAccessToken, so the callback receives that
        // call's outcome unchanged.
        MEPClient.linkWithAccessToken(token, listener);
    }

    /**
     * Final step of a successful email login. When the profile has an org id, it loads that Owner
     * and reports completion once the load finishes, whether the load succeeded or failed. With an
     * empty or missing org id it completes at once. Load errors are only logged, so
     * listener.onError is never called from here, and a canceled load leaves the listener
     * uncalled.
     */
    private static void subscribe(ApiCallback<Void> listener) {
        if (!TextUtils.isEmpty(ProfileInteractorImpl.getInstance().getOrgId())) {
            final Owner owner = new Owner(SdkProvider.getSdk(), ProfileInteractorImpl.getInstance().getOrgId());
            owner.load(new Owner.LoadListener() {
                @Override
                public void onCanceled() {
                    // do nothing
                }

                @Override
                public void onCompleted() {
                    // The owner is cleaned up in both the completed and the error paths, before
                    // the listener runs, so each finished load releases it.
                    owner.cleanup();
                    if (listener != null) {
                        listener.onCompleted(null);

                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.i("MEPClientInternal", "subscribe: errorCode={}, message={}", i, s);
                    owner.cleanup();
                    if (listener != null) {
                        listener.onCompleted(null);

                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onCompleted(null);
            }
        }
    }



    /**
     * start a live chat
     */
    public static void startLiveChat(ApiCallback<Void> listener) {
        // Three checks run in this order before anything is created: the account is linked (else
        // MEPNotLinkedError), the admin has enabled live chat, and the user is a client (both else
        // MEPPermissionError). Each failed check logs, calls onError if a listener exists and
        // returns.
        if (!MEPClient.isLinked()) {
            Log.w("MEPClientInternal", "startLiveChat: not logged in!");
            if (listener != null) {
                listener.onError(MepError.MEPNotLinkedError.getCode(), MepError.MEPNotLinkedError.getMessage());
            }
            return;
        }
        if (!CoreManager.getInstance().getUserManager().getCapabilities().isLiveChatEnabled()) {
            Log.w("MEPClientInternal", "startLiveChat: admin disabled live chat capability!");
            if (listener != null) {
                listener.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
            }
            return;
        }
        if (!ProfileInteractorImpl.getInstance().getPermissions().isClient()) {
            Log.w("MEPClientInternal", "startLiveChat: only client can start live chat!");
            if (listener != null) {
                listener.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
            }
            return;
        }
        // The chat is created with the localized Live Support title. A failing server code is
        // first mapped to an SDK error code, and the message is derived from that mapped code, not
        // from the server text.
        CoreManager.getInstance().getLiveChatManager().createLiveChat(new BaseApi.Callback<String>() {
            @Override
            public void onError(int i, String s) {
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(i);
                String errMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (listener != null) {
                    listener.onError(errCode, errMessage);
                }
            }

            @Override
            public void onCompleted(String binderId) {
                // On success the new chat binder is opened before the listener is told, so callers
                // get completion only after the open call has returned.
                MEPClient.openChat(binderId, 0, null);
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }
        }, AppEnvironment.getString(R.string.Live_Support));
    }

    /**
     * Package-private setter, called by activityReceiver with the current time and by
     * MepConnectionManager with 0 when the connection drops.
     */
    static void setLastActivityTime(long time) {
        lastActivityTime = time;
    }


    /**
     * Builds the JSON string used for FCM notification setup. For example, package com.example,
     * channel c1 and action OPEN give an object with restricted_package_name com.example and a
     * nested notification object holding click_action OPEN and android_channel_id c1. An empty
     * package name or channel id is left out. A null clickAction also drops its key, because
     * JSONObject.put removes a key when given null. On a JSONException, whatever had been built so
     * far is returned.
     */
    static String buildFcmNotificationInfo(Context context, String notificationChannelId, String clickAction) {
        Log.i("MEPClientInternal", "createFcmNotificationInfo: notificationChannelId={}, clickAction={}", notificationChannelId, clickAction);
        String packageName = context.getPackageName();
        JSONObject restrictedInfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                restrictedInfo.put("restricted_package_name", packageName);
            }
            JSONObject notificationInfo = new JSONObject();
            notificationInfo.put("click_action", clickAction);
            if (!TextUtils.isEmpty(notificationChannelId)) {
                notificationInfo.put("android_channel_id", notificationChannelId);
            }
            restrictedInfo.put("notification", notificationInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return restrictedInfo.toString();
    }

    /**
     * Sign-in by email and password. If an account is linked and the saved email differs from this
     * one, it logs out locally, clears the saved user and runs itself again from the top. If a
     * logout error occurs, that error goes straight to the listener.
     */
    public static void linkWithEmail2(final String email, final String password, final String domain, final boolean remember, final ApiCallback<Void> listener) {
        Log.i("MEPClientInternal", "linkWithEmail() called");
        MEPClient.ensureInitialized();

        String lastUserEmail = LastUserPrefs.getSavedEmail(AppEnvironment.getCurrentActivity());
        // For example, with a linked account whose saved email is a@x, a call with b@x sets
        // isUserChanged to true. A call with a@x, or a call when no email is saved, gives false,
        // and the linked check below then completes at once without logging in again.
        boolean isUserChanged = MEPClient.isLinked() &&
                !TextUtils.isEmpty(lastUserEmail) &&
                !TextUtils.equals(lastUserEmail, email);
        if (isUserChanged) {
            MEPClient.localLogout(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    LastUserPrefs.clearLastUser(AppEnvironment.getCurrentActivity());

                    linkWithEmail2(email, password, domain, remember, listener);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
            });
            return;
        }

        if (MEPClient.isLinked()) {
            if (listener != null) {
                listener.onCompleted(null);
            }
            return;
        }
        // The login runs only when no account is linked. On success it resets the theme, saves the
        // current base, https and wss domains and the email for the next user-change check, and
        // leaves the final callback to subscribe.
        InteractorFactory.getInstance().makeLoginInteractor().login(email, password, domain, remember, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                ThemeManager.getInstance().reset();

                Log.i("MEPClientInternal", "linkWithEmail: success");

                LastUserPrefs.saveDomains(AppEnvironment.getCurrentActivity(),
                        ChatClientDelegateImpl.getInstance().getBaseDomain(),
                        ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                        ChatClientDelegateImpl.getInstance().getWssDomain());
                LastUserPrefs.saveEmail(AppEnvironment.getCurrentActivity(), email);

                subscribe(listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w("MEPClientInternal", "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }
        });
    }


    /**
     * Implemented by the host app and stored through setLinkHandler. It receives a clicked URL
     * together with its binder, quick-link data and target fragment.
     */
    public interface LinkHandler {
        void onLinkClicked(String url, Binder binder, QuickLinkData quickLinkData, Fragment targetFragment);
    }

    /**
     * Implemented by the host app and stored through setUriHandler; it receives URIs handed to it
     * by SDK code.
     */
    public interface UriHandler {
        void onUriReceived(Uri uri);
    }
}
