/*
 * Static facade over the chat, meet and notification layers. initialize stores the Application and
 * sets up logging and the environments, linkWithDomain records the server domain and link config
 * and runs initCoreSdk, and the link and anonymous-join calls then run their requests under a
 * shared InitTimeoutTask. The shared static state is the application used as the Context, the
 * lazily built listener and logger, and the single pending initTask, which each new link or
 * anonymous join cancels before replacing. Results come back through ApiCallback, with server
 * codes mapped to MepError or ErrorCodeUtils values.
 */
package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.listener.SdkEventListener;
import com.belrazo.mepsdk.domain.AnonymousJoinRequest;
import com.belrazo.mepsdk.domain.MeetDomainRequest;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.TransactionUtils;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.Logger;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point. initialize must run first, and linkWithDomain must run before linking, or
 * ensureInitialized throws.
 */
public class MEPClient {

    /**
     * Set only by initialize; openChat, joinMeet and registerNotification pass it as their
     * Context, so initialize must come first.
     */
    static Application application;
    /**
     * Both fields are volatile so the double-checked locking in getLogger and getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile Logger logger;
    private static volatile ClientListener instance;
    /**
     * Shared by linkWithAccessToken and joinMeetAnonymously; each one cancels whichever task is
     * pending before storing its own.
     */
    private static InitTimeoutTask initTask;

    public static void initialize(Application app) {
        application = app;
        // The logger is installed before the chat client, meet SDK and environment start, so any
        // logging those steps do through Log already reaches it.
        Log.setLogger(MEPClient.getLogger());
        ChatClientInternal.initialize(app);
        MepClient.initMeetSdk();
        AppEnvironment.initialize(app);
    }

    public static ClientListener getInstance() {
        // Creates one MepConnectionManager lazily, with double-checked locking on
        // ClientListener.class; initCoreSdk registers this same object as the SDK state and event
        // listener.
        if (instance == null) {
            synchronized (ClientListener.class) {
                if (instance == null) {
                    instance = new MepConnectionManager();
                }
            }
        }
        return instance;
    }

    public static long getServerTime() {
        // Returns 0 when not linked, the device clock while a meet is in progress, and otherwise
        // MepClient.lastActivityTime.
        if (isLinked()) {
            if (MeetManager.isMeetInProgress()) {
                return System.currentTimeMillis();
            }
            return MepClient.lastActivityTime;
        }
        return 0;
    }

    private static Logger getLogger() {
        // Builds a Logger once; at every level, with or without a Throwable, it forwards the
        // caller's tag and message unchanged to android.util.Log.
        if (logger == null) {
            synchronized (MEPClient.class) {
                if (logger == null) {
                    logger = new Logger() {
                        @Override
                        public void d(String tag, String msg) {
                            android.util.Log.d(tag, msg);
                        }

                        @Override
                        public void e(String tag, String msg) {
                            android.util.Log.e(tag, msg);
                        }

                        @Override
                        public void i(String tag, String msg) {
                            android.util.Log.i(tag, msg);
                        }

                        @Override
                        public void v(String tag, String msg) {
                            android.util.Log.v(tag, msg);
                        }

                        @Override
                        public void w(String tag, String msg) {
                            android.util.Log.w(tag, msg);
                        }

                        @Override
                        public void d(String tag, String msg, Throwable tr) {
                            android.util.Log.d(tag, msg, tr);
                        }

                        @Override
                        public void e(String tag, String msg, Throwable tr) {
                            android.util.Log.e(tag, msg, tr);
                        }

                        @Override
                        public void i(String tag, String msg, Throwable tr) {
                            android.util.Log.i(tag, msg, tr);
                        }

                        @Override
                        public void v(String tag, String msg, Throwable tr) {
                            android.util.Log.v(tag, msg, tr);
                        }

                        @Override
                        public void w(String tag, String msg, Throwable tr) {
                            android.util.Log.w(tag, msg, tr);
                        }
                    };
                }
            }
        }
        return logger;
    }

    public static int getUnreadMessageCount() {
        // Returns 0 both when not linked and when no conversation manager exists; false is passed
        // to getUnreadCount as is.
        if (!isLinked()) {
            Log.w("MEPClient", "getUnreadMessageCount: user not linked!");
            return 0;
        }
        ConversationManager conversationManager = CoreManager.getInstance().getConversationManager();
        if (conversationManager != null) {
            return conversationManager.getUnreadCount(false);
        }
        return 0;
    }

    public static boolean isLinked() {
        return ChatClientInternal.isLinked();
    }

    public static void setLogConfig(b.f.c.LogLevel config) {
        // A null config sets level 100 rather than a priority taken from a config.
        if (config != null) {
            Log.setLogLevel(config.getPriority());
        } else {
            Log.setLogLevel(100);
        }
    }

    public static void logout(final ApiCallback<Void> callback) {
        // linkWithAccessToken calls this with a callback that retries the link, and the link
        // timeout calls it with null.
        ChatClientInternal.unlink(callback);
    }

    public static void localLogout(final ApiCallback<Void> callback) {
        // Same shape as logout, but routes to ChatClientInternal.localUnlink.
        ChatClientInternal.localUnlink(callback);
    }

    /**
     * Steps: ensure a domain and core init, which throws if linkWithDomain was never called. Reject
     * an empty token through the callback. Unlink any current user and retry. Then run
     * MeetDomainRequest under a fresh InitTimeoutTask.
     */
    public static void linkWithAccessToken(final String accessToken, final ApiCallback<Void> callback) {
        final String TAG = "MEPClient";
        Log.i(TAG, "linkWithAccessToken() called");
        //check whether the native sdk is initialized
        ensureInitialized();

        //check the accessToken
        if (InputValidator.isEmpty(accessToken)) {
            // An empty token fails with the invalid-account error only after ensureInitialized has
            // run, so a missing domain still throws first.
            if (callback != null) {
                callback.onError(MepError.MEPInvalidAccountError.getCode(), MepError.MEPInvalidAccountError.getMessage());
            }
            return;
        }

        //check whether the SDK has linked
        if (isLinked()) {
            Log.i(TAG, "linkWithAccessToken(), but should logout current user.");
            // On success the whole method runs again with the same token and callback, repeating
            // the domain and token checks.
            logout(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithAccessToken(), logout current user done!");
                    linkWithAccessToken(accessToken, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!",
                            errorCode, errorMessage);
                    if (callback != null) {
                        // The server code is converted to an SDK code, and the message is looked
                        // up from that converted code, so errorMessage only reaches the log.
                        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                    }
                }
            });
            return;
        }

        //cancel the old init task
        if (initTask != null) {
            // This also drops a task started by joinMeetAnonymously, since both methods share
            // initTask.
            initTask.cancel();
            initTask = null;
        }

        //start a new init task that runs the login task
        initTask = new InitTimeoutTask(new InitTimeoutTask.InitCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    // A cancelled link is reported with the same invalid-account error as an empty
                    // token.
                    callback.onError(MepError.MEPInvalidAccountError.getCode(), MepError.MEPInvalidAccountError.getMessage());
                }
            }

            @Override
            public void onInitialized() {
                //re-initialize the core SDK if needed
                ensureInitialized();
            }

            @Override
            public void onTimeout(boolean isInitialized) {
                String TAG = "MEPClient";
                // Reports a timeout only when the user is still not linked at that moment and the
                // task says initialization did not finish; otherwise nothing is reported here.
                if (!MEPClient.isLinked()) {
                    if (!isInitialized) {
                        Log.i(TAG, "linkWithAccessToken: timeout");
                        // Logs out with no callback, then reports 408, the HTTP request-timeout
                        // status, converted by ErrorCodeUtils into an SDK code and message.
                        logout(null);
                        if (callback != null) {
                            callback.onError(ErrorCodeUtils.convertToSDKErrorCode(408), ErrorCodeUtils.convertToSDKErrorMessage(408));
                        }
                    }
                }
            }
        }, 100);
        // None of the three InitCallback methods above reports success; the caller's callback is
        // also handed to MeetDomainRequest, and start passes the token to it.
        MeetDomainRequest loginTask = new MeetDomainRequest(callback);
        initTask.start(loginTask, accessToken);
    }

    public static void linkWithDomain(String domain, LinkConfig config) {
        // The config is stored first so ensureInitialized can later rebuild the core with it
        // through getLinkConfig. The https and wss domains are passed as null, so only the base
        // domain drives isDomainChanged.
        ChatClientDelegateImpl.getInstance().setLinkConfig(config);
        initCoreSdk(domain, null, null, config);
    }

    public static void openChat(final String chatID, final long feedSequence, final ApiCallback<Void> callback) {
        final String TAG = "MEPClient";
        Log.i(TAG, "openChat: chatID={}, feedSequence={}", chatID, feedSequence);
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(chatID, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 binder3) {
                // A null binder from the query is reported as not-found.
                if (binder3 == null) {
                    if (callback != null) {
                        callback.onError(MepError.MEPObjectNotFoundError.getCode(), MepError.MEPObjectNotFoundError.getMessage());
                    }
                    return;
                }
                // A restricted chat is refused only when the current user is also restricted; a
                // restricted chat or a restricted user alone still lets the chat open.
                if (binder3 != null && binder3.isRestricted() &&
                        ProfileInteractorImpl.getInstance().getCurrentUser().isRestrictedUser()) {
                    if (callback != null) {
                        callback.onError(MepError.MEPPermissionError.getCode(), MepError.MEPPermissionError.getMessage());
                    }
                    return;
                }
                // The callback completes before any activity starts, so success means the chat was
                // found and allowed, not that its screen opened.
                if (callback != null) {
                    callback.onCompleted(null);
                }
                // Transaction chats open the detail view of the first transaction, and nothing
                // opens when that list is empty. Other chats open the chat screen with
                // feedSequence as a string, so 42 becomes "42".
                if (binder3.isTransactionBinder()) {
                    List<BinderTransaction> transactions = binder3.getTransactions();
                    if (!transactions.isEmpty()) {
                        TransactionUtils.openTransactionDetail(application, transactions.get(0));
                    }
                } else {
                    final Intent intent = OpenChat.ChatActivity.createStartIntent(application, binder3, String.valueOf(feedSequence));
                    application.startActivity(intent);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    public static void joinMeet(final String meetID, final ApiCallback<Void> callback) {
        final String TAG = "MEPClient";
        Log.i(TAG, "joinMeet: meetID={}", meetID);
        MeetRepoImpl meetRepo = new MeetRepoImpl();
        meetRepo.joinMeet(meetID, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession meetSession) {
                // The meet screen launches with a null Bundle before the callback completes.
                MeetLauncher.launch(application, (Bundle) null);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Error code 11 from joinMeet is reported as MEPMeetEndedError; every other code
                // and message passes through unchanged.
                if (errCode == 11) {
                    if (callback != null) {
                        callback.onError(MepError.MEPMeetEndedError.getCode(), MepError.MEPMeetEndedError.getMessage());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            }
        });
    }

    public static void joinMeetAnonymously(final String meetID, final String userName,
                                           final String userEmail, final ApiCallback<Void> callback) {
        final String TAG = "MEPClient";
        Log.i(TAG, "joinMeetAnonymously: meetID={}, username={}, email={}", meetID, userName, userEmail);
        // Unlike linkWithAccessToken, this checks only AppEnvironment initialization and throws
        // instead of using the callback; userName and userEmail are not checked.
        boolean isInitialized = AppEnvironment.getInstance().isInitialized();
        if (!isInitialized) {
            throw new IllegalStateException("Please call initialize() first!");
        }
        if (TextUtils.isEmpty(meetID)) {
            throw new IllegalArgumentException("Meet ID is required!");
        }
        // This also cancels a pending linkWithAccessToken task, since initTask is shared.
        if (initTask != null) {
            initTask.cancel();
            initTask = null;
        }
        initTask = new InitTimeoutTask(new InitTimeoutTask.InitCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    Log.i(TAG, "joinMeetAnonymously: cancelled");
                    // A cancel is reported as 500 and a timeout as 408, both run through
                    // ErrorCodeUtils, and only when a callback exists; without one, the log line
                    // is skipped too.
                    callback.onError(ErrorCodeUtils.convertToSDKErrorCode(500), ErrorCodeUtils.convertToSDKErrorMessage(500));
                }
            }

            @Override
            public void onInitialized() {

            }

            @Override
            public void onTimeout(boolean isInitialized) {
                // Unlike the link timeout, this checks neither link state nor logs out.
                if (!isInitialized) {
                    if (callback != null) {
                        Log.i(TAG, "joinMeetAnonymously: timeout");
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(408), ErrorCodeUtils.convertToSDKErrorMessage(408));
                    }
                }
            }
        }, 100);
        // The builder carries the meet ID, name and email as the argument to start, while the
        // request object holds only the callback.
        AnonymousJoinRequest.Builder builder = new AnonymousJoinRequest.Builder();
        builder.meetId = meetID;
        builder.userName = userName;
        builder.userEmail = userEmail;
        AnonymousJoinRequest task = new AnonymousJoinRequest(callback);
        initTask.start(task, builder);
    }

    public static void registerNotification(String registrationId, String senderId,
                                            String email) {
        final String TAG = "MEPClient";
        // Without a device token nothing is registered; only an error is logged.
        if (TextUtils.isEmpty(registrationId)) {
            Log.e(TAG, "registerNotification: no device token!");
            return;
        }
        // senderId and email are folded into the extra string, and this call passes null as the
        // second argument to registerNotification.
        String extra = MepClient.buildFcmNotificationInfo(application, senderId, email);
        Log.i(TAG, "registerNotification: extra={}", extra);
        SdkProvider.getInstance().registerNotification(registrationId, null, extra);
    }

    public static boolean isRemoteNotification(Intent intent) {
        return NotificationHelper.isValidRemoteNotification(intent);
    }

    public static void showMEPWindow(Context context) {
        final String TAG = "MEPClient";
        Log.i(TAG, "showMEPWindow: ");
        // Opens DashboardActivity when the core settings enable the dashboard and MainActivity
        // otherwise, using the caller's context rather than application.
        final Intent intent = CoreManager.getInstance().getSettings().isDashboardEnabled()
                ? DashboardActivity.createIntent(context)
                : MainActivity.createIntent(context);
        context.startActivity(intent);
    }

    public static boolean isBadgeNotification(Intent intent) {
        // A badge-only push is a valid remote notification with no action_loc_key and a non-empty
        // badge extra; a push that carries both counts as false.
        if (isRemoteNotification(intent) && TextUtils.isEmpty(intent.getStringExtra("action_loc_key"))
                && !TextUtils.isEmpty(intent.getStringExtra("badge"))) {
            return true;
        }
        return false;
    }

    public static void parseRemoteNotification(Intent intent, final ApiCallback<Map<String, String>> callback) {
        final String TAG = "MEPClient";
        // A null intent fails with not-found before any other check, even when not linked.
        if (intent == null) {
            Log.w(TAG, "parseRemoteNotification: no notification content!");
            if (callback != null) {
                callback.onError(MepError.MEPObjectNotFoundError.getCode(), MepError.MEPObjectNotFoundError.getMessage());
            }
            return;
        }

        Log.d(TAG, "parseRemoteNotification: notificationIntent={}", intent);
        final Map<String, String> info = new HashMap<>();
        // A missing notification manager is treated as not linked and reported with
        // MEPNotLinkedError.
        if (ChatClientDelegateImpl.getInstance().getNotificationManager() != null) {
            // An action_loc_key of "MIA" selects the meet branch, which fills only meet_id; any
            // other value, or none, selects the chat branch for chat_id and feed_sequence.
            boolean isMiaAction = ("MIA".equals(intent.getStringExtra("action_loc_key")));
            String chatID = null;
            String feedSeq = null;
            String meetID = null;
            String request = intent.getStringExtra("request");
            // Becomes true once the request's session object holds session_key; from then on it
            // stops both the board lookup and the board_id extra fallback.
            boolean parsed = false;
            if (!TextUtils.isEmpty(request)) {
                try {
                    JSONObject jRequest = new JSONObject(request);
                    JSONObject jObject = jRequest.optJSONObject("object");
                    if (jObject != null) {
                        JSONObject jSession = jObject.optJSONObject("session");
                        if (jSession != null) {
                            // For a session, the session key is the meet ID on MIA pushes and
                            // original_board_id is the chat ID otherwise; optString gives an empty
                            // string for a missing field, and the isEmpty checks below treat that
                            // as absent.
                            parsed = jSession.has("session_key");
                            if (parsed) {
                                if (isMiaAction) {
                                    meetID = jSession.optString("session_key");
                                } else {
                                    chatID = jSession.optString("original_board_id");
                                }
                            }
                        }
                        JSONObject jBoard = jObject.optJSONObject("board");
                        // The board is read only when no session key was found: its id becomes the
                        // chat ID, and the first feed's sequence, if any, becomes the feed
                        // sequence.
                        if (!parsed && jBoard != null) {
                            chatID = jBoard.optString("id");
                            JSONArray jFeeds = jBoard.optJSONArray("feeds");
                            if (jFeeds != null && jFeeds.length() > 0) {
                                JSONObject firstFeed = jFeeds.optJSONObject(0);
                                if (firstFeed != null) {
                                    feedSeq = firstFeed.optString("sequence");
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "parseRemoteNotification, no object field.");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged, and the method then falls back to the intent
                    // extras, keeping whatever values were read before the error.
                    Log.i(TAG, "parseRemoteNotification, malformed request field.");
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "parseRemoteNotification, no request field.");
            }

            if (isMiaAction) {
                // The extras act as fallbacks: session_key for a meet, board_id for a chat only
                // when no session was parsed, and feed_sequence whenever the JSON gave none.
                if (TextUtils.isEmpty(meetID)) {
                    meetID = intent.getStringExtra("session_key");
                }
                if (!TextUtils.isEmpty(meetID)) {
                    info.put("meet_id", meetID);
                }
            } else {
                // For example, a chat push whose session has session_key and original_board_id
                // "b1" yields chat_id "b1" without reading board_id, while feed_sequence still
                // comes from the extra.
                if (TextUtils.isEmpty(chatID) && !parsed) {
                    chatID = intent.getStringExtra("board_id");
                }
                if (!TextUtils.isEmpty(chatID)) {
                    info.put("chat_id", chatID);
                }
                if (TextUtils.isEmpty(feedSeq)) {
                    feedSeq = intent.getStringExtra("feed_sequence");
                }
                if (!TextUtils.isEmpty(feedSeq)) {
                    info.put("feed_sequence", feedSeq);
                }
            }

            if (callback != null) {
                // Completes even with an empty map when nothing usable was found.
                callback.onCompleted(info);
            }
        } else {
            Log.i(TAG, "parseRemoteNotification: user not linked!");
            if (callback != null) {
                callback.onError(MepError.MEPNotLinkedError.getCode(), MepError.MEPNotLinkedError.getMessage());
            }
        }
    }

    public static String getNotificationMessageText(Context context, Intent intent) {
        return NotificationHelper.getNotificationMessageText(context, intent);
    }

    private static void initCoreSdk(String domain, String https_domain, String wss_domain, LinkConfig config) {
        final String TAG = "MEPClient";
        Log.i(TAG, "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}",
                domain, https_domain, wss_domain, config);
        // The domain settings and server factory are replaced only when isDomainChanged returns
        // true, and a non-empty base domain wins over the https and wss pair.
        boolean domainChanged = isDomainChanged(domain, https_domain, wss_domain);
        final Context context = AppEnvironment.getAppContext();
        AppEnvironment.getInstance().setContext(context);
        Log.i(TAG, "initCoreSdk: domain changed={}", domainChanged);
        if (domainChanged) {
            // Set to true here; this method never clears it.
            AppEnvironment.getInstance().setDomainChanged(true);
            if (!org.apache.commons.lang3.StringUtils.isEmpty(domain)) {
                ChatClientDelegateImpl.getInstance().setBaseDomain(domain);
            } else {
                ChatClientDelegateImpl.getInstance().setDomain(https_domain, wss_domain);
            }
            SDKBizServerFactory factory;
            if (!org.apache.commons.lang3.StringUtils.isEmpty(domain)) {
                factory = new SDKBizServerFactory(domain);
            } else {
                factory = new SDKBizServerFactory(https_domain, wss_domain);
            }

            AppEnvironment.getInstance().setBizServerFactory(factory);
        }

        // The version factory is set on every call, before the secondary-process exit.
        AppEnvironment.getInstance().setVersionFactory(new SDKVersionFactoryImpl());
        // In a secondary process the method stops here: domains and version are set, but initCore,
        // the cert config and the listeners are skipped.
        if (MimeTypes.isSecondaryProcess(context)) {
            return;
        }

        AppEnvironment.getInstance().initCore();

        // Without a LinkConfig the cert config is set to null. With one, its public key,
        // organization and ignore-bad-cert flag are copied into a new BinderSdkCertConfig.
        BinderSdkCertConfig sdkCertConfig = null;
        if (config != null) {
            sdkCertConfig = new BinderSdkCertConfig();
            sdkCertConfig.sslPemstring = config.getCertPublicKey();
            sdkCertConfig.certOrgnization = config.getCertOrganization();
            sdkCertConfig.ignorBadCert = config.isIgnoreBadCert();
        }
        AppEnvironment.getInstance().setCertConfig(sdkCertConfig);

        // The same object serves as state and event listener.
        SdkProvider.getInstance().setStateListener((SdkEventListener) MEPClient.getInstance());
        // Both casts need the getInstance object to implement SdkEventListener, or a
        // ClassCastException is thrown.
        SdkProvider.getInstance().setEventListener((SdkEventListener) MEPClient.getInstance());

        Log.i(TAG, "initCoreSdk() ended");
    }

    private static boolean isDomainChanged(final String domain,
                                           final String https_domain, final String wss_domain) {
        // Compares the inputs with the domains stored in ChatClientDelegateImpl. The base domain
        // is checked only when non-empty, and the https and wss pair only when both are non-empty.
        // So domain "x" with stored base "x" and null https and wss gives false, and all-empty
        // input gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(domain)) {
            result = !TextUtils.equals(domain, ChatClientDelegateImpl.getInstance().getBaseDomain());
        }

        if (!TextUtils.isEmpty(https_domain) && !TextUtils.isEmpty(wss_domain)) {
            result = result || !TextUtils.equals(https_domain, ChatClientDelegateImpl.getInstance().getHttpsDomain())
                    || !TextUtils.equals(wss_domain, ChatClientDelegateImpl.getInstance().getWssDomain());
        }
        return result;
    }

    static void ensureInitialized() {
        String base_domain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        String https_domain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        String wss_domain = ChatClientDelegateImpl.getInstance().getWssDomain();
        // Throws only when all three stored domains are empty.
        if (TextUtils.isEmpty(base_domain) && TextUtils.isEmpty(https_domain) && TextUtils.isEmpty(wss_domain)) {
            throw new IllegalStateException("Please call linkWithDomain() first!");
        }

        boolean initialized = AppEnvironment.getInstance().isInitialized();
        if (!initialized) {
            // Rebuilds the core from the stored domains and link config; this is the path
            // onInitialized in linkWithAccessToken uses. Since the stored values are passed back,
            // isDomainChanged compares them with themselves and returns false, so the domain and
            // factory setup is skipped.
            initCoreSdk(base_domain, https_domain, wss_domain, ChatClientDelegateImpl.getInstance().getLinkConfig());
        }
    }
}
