/*
 * Keeps the signed-in user's profile, tags, role and org data for the app, and sends the user's
 * profile commands to the sdk client. Each command builds a Request with a random UUID id, sends
 * it, and maps the Response to the BaseApi.Callback: status SUCCESS, or isSuccess in some methods,
 * goes to onCompleted and anything else goes to onError with the server's code and message.
 * getInstance creates the single instance and calls connect on every call. connect, once per
 * session while a user id exists, opens a user subscription and a tag-list subscription and
 * fetches the role; the subscription ids are stored so unsubscribeUser and the logout listener can
 * drop them. Pushed user events are routed by handleUserUpdated to the sync, tag and upgrade
 * listeners, while fetchOwner loads the org into mockOrg and caches its tags JSON and logo once
 * the static init has run.
 */
package com.belrazo.binder.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Permissions;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;
import com.belrazo.util.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared controller: the constructor is private, so callers go through getInstance, and
 * release drops the instance so that the next getInstance builds a fresh one.
 */
public class ProfileInteractorImpl implements BinderController {
    private static final String TAG = "s0";
    /**
     * volatile makes the double-checked locking in getInstance sound, so a thread that reads a
     * non-null instance outside the lock also sees its fields fully set by the constructor.
     */
    private static volatile BinderController instance;
    /**
     * Taken once from SdkProvider in the constructor; the static helpers below fetch their own
     * client instead, because they run without an instance.
     */
    private final SdkClient sdk;
    /**
     * Cached user object. getBinderInfo replaces it whenever its user id stops matching the sdk
     * user id, but downloadUserInitials and downloadUserSignature read this field directly and
     * give up while it is still null.
     */
    private OrgUser currentUser;
    /**
     * Keyed by tag id. The LinkedHashMap keeps insertion order, so getTags lists tags in the order
     * loadTags or ADD pushes stored them; the logout listener clears the map.
     */
    private HashMap<String, Tag> tags;
    /**
     * Tag and role listener sets are copy-on-write, so pushes walk them while listeners come and
     * go, without the lock that guards the sync listeners.
     */
    private Set<TagListener> tagListeners = new CopyOnWriteArraySet<>();
    /**
     * A plain ArrayList guarded by the instance monitor: addListener, removeListener and release
     * are synchronized, and every notify loop holds the same lock while it iterates.
     */
    private List<SyncListener> listeners;
    /**
     * Set by connect before it subscribes, and cleared by unsubscribeUser and the logout listener;
     * it stops repeated getInstance calls from opening the subscriptions twice.
     */
    private boolean subscribed;
    private Set<UpgradeListener> roleListeners = new CopyOnWriteArraySet<>();
    /**
     * Null until retrieveUserRole succeeds or getPermissions builds a fallback; release resets it,
     * and USER_ROLE_UPDATED only triggers a refetch while it is non-null.
     */
    private Permissions userRole;
    /**
     * Request ids of the user and tag-list subscriptions, in the order connect opened them;
     * unsubscribeUser cancels each one and then empties the list.
     */
    private List<String> subscriptionIds;
    /**
     * Completed with null and then emptied when a SUBCRIBE_ORG_CHANGED event arrives, whatever
     * that event's is_successed flag says.
     */
    private List<BaseApi.Callback<Void>> pendingCallbacks = new ArrayList<>();
    /**
     * The org from the last successful fetchOwner, or null after a failed one; getOrgInfo,
     * getOrgId's mocked branch and the logo and tag caching all start from it.
     */
    private Owner mockOrg;
    /**
     * Static, so that the static cacheLogo and isLogoChanged can reach the cache directory; it
     * stays null until init runs.
     */
    private static Application application;
    /**
     * The "mock_org_cache" preferences opened by init. While this is null, cacheTags does nothing
     * and getOrgTags has no cached copy to fall back on.
     */
    private static SharedPreferences preferences;
    /**
     * Maps a meet key to the request id of its room subscription, so unsubscribeMeetRoom can
     * cancel it with the same id.
     */
    private Map<String, String> meetRoomKeys;

    /**
     * Only getInstance calls this, under the class lock, so at most one construction runs at a
     * time.
     */
    private ProfileInteractorImpl() {
        UpgradeState state = UpgradeState.NONE;
        // get sdk from service provider
        sdk = SdkProvider.getSdk();
        // sdk is dereferenced right here, so a null client from SdkProvider fails during
        // construction with a NullPointerException.
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", sdk.getUserId());
        listeners = new ArrayList<>();
        subscriptionIds = new ArrayList<>();
        tags = new LinkedHashMap<String, Tag>();
        meetRoomKeys = new HashMap<>();
        // A logout ends the subscriptions with the session: the next connect after a login
        // subscribes again, for the user then signed in.
        SdkProvider.getSdk().addLogoutListener(new Runnable() {
            @Override
            public void run() {
                // Holds the same instance monitor that addListener, removeListener and release
                // hold, so the reset cannot interleave with a synchronized release or listener
                // change.
                synchronized (ProfileInteractorImpl.this) {
                    subscribed = false;
                    // The stored ids are dropped without any unsubscribe requests, so a later
                    // unsubscribeUser has nothing left to cancel for the old session.
                    subscriptionIds.clear();
                    tags.clear();
                }
            }
        });
    }

    /**
     * Opens the push subscription on the user object. The listener is registered under reqId
     * before the request is sent, so any update tagged with that id already has a handler.
     */
    private void subscribeUser() {
        Request req = new Request("SUBSCRIBE_USER");
        String reqId = UUID.randomUUID().toString();
        sdk.addSubscriptionListener(reqId, new SdkClient.SubscriptionListener() {
            @Override
            public void onUpdate(Response response, String s) {
                // Only pushes (onUpdate) carry events; the first reply to the subscribe request is
                // ignored in onResponse.
                handleUserUpdated(response);
            }

            @Override
            public void onResponse(Response response, String s) {
                // Do nothing
            }
        });
        req.setRequestId(reqId);
        req.setSubscribe(true);
        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "subscribe(), req={}", req);
        sdk.send(req);
        // The id is kept so that unsubscribeUser can send UNSUBSCRIBE_USER with the same request
        // id later.
        subscriptionIds.add(reqId);
    }

    /**
     * Called from release while the monitor is held. Clearing subscribed first lets the next
     * connect subscribe again. Ids from retrieveTagList sit in the same list, so they too get an
     * UNSUBSCRIBE_USER request under their own id.
     */
    private void unsubscribeUser() {
        Log.d(TAG, "unsubscribe");
        subscribed = false;
        for (String req : subscriptionIds) {
            // Empty ids are skipped, so no request goes out for them.
            if (StringUtils.isNotEmpty(req)) {
                Request unsubscribeReq = new Request("UNSUBSCRIBE_" +
                        "USER");
                unsubscribeReq.setRequestId(req);
                // A null handler means no reply is awaited; the local listener is removed right
                // after, whatever the server answers.
                sdk.sendRequest(unsubscribeReq, null);
                sdk.removeSubscriptionListener(req);
            }
        }
        subscriptionIds.clear();
    }

    /**
     * Started by fetchOwner after a successful fetch. The completed result is taken as a file path
     * and handed to cacheLogo, which copies it only when its content differs from the cached logo;
     * errors are only logged and progress is ignored.
     */
    private void downloadWhiteRectMainLogo() {
        new LocalConfigStore().fetchLogo(new Attachment3.EntityListener() {

            @Override
            public void onCompleted(String id, String result) {
                Log.i(TAG, "downloadWhiteRectMainLogo: result={}", result);
                cacheLogo(result);
            }

            @Override
            public void onError(String s, int errorCode, String errorMsg) {
                Log.e(TAG, "downloadWhiteRectMainLogo: errorCode={}, errorMessage={}",
                        errorCode, errorMsg);
            }

            @Override
            public void onProgress(String s, long progress, long total) {
                // do nothing
            }
        });

    }

    /**
     * Double-checked locking: the volatile field is read once into result outside the lock, and
     * read again inside it so two racing threads still build only one instance.
     */
    public static BinderController getInstance() {
        BinderController result = instance;
        if (result == null) {
            synchronized (ProfileInteractorImpl.class) {
                result = instance;
                if (result == null) {
                    result = new ProfileInteractorImpl();
                    instance = result;
                }
            }
        }
        // Runs on every call, outside the lock. connect returns at once while subscribed is true,
        // so this is cheap, and after a logout has cleared subscribed the next call with a
        // signed-in user subscribes again.
        result.connect();
        return result;
    }

    /**
     * Triggered by EMAIL_VERIFY_CHANGED with is_verified true; each sync listener gets onRefresh.
     */
    private void notifyEmailVerified() {
        synchronized (this) {
            // The monitor is reentrant and the ArrayList iterator fails fast, so a listener that
            // calls addListener or removeListener from inside its callback causes a
            // ConcurrentModificationException. This holds for every notify loop here.
            for (SyncListener listener : listeners) {
                listener.onRefresh();
            }
        }

    }

    /**
     * Triggered by ORG_UPTODATE; each sync listener gets onSyncFinished.
     */
    private void notifyOrgUptodate() {
        Log.d(TAG, "203.0.113.22");

        synchronized (this) {
            for (SyncListener listener : listeners) {
                listener.onSyncFinished();
            }
        }
    }

    /**
     * Triggered by USER_LOCAL_UPDATED; each sync listener gets onSyncStarted.
     */
    private void notifyUserLocalUpdated() {
        synchronized (this) {
            for (SyncListener listener : listeners) {
                listener.onSyncStarted();
            }
        }
    }

    /**
     * Triggered by USER_UPGRADE_COMPLETE; each sync listener gets onClosed.
     */
    private void notifyUpgradeCompleted() {
        UpgradeState state = UpgradeState.UPGRADE_COMPLETED;
        synchronized (this) {
            for (SyncListener listener : listeners) {
                listener.onClosed();
            }
        }

    }

    /**
     * Triggered by USER_UPGRADING; each sync listener gets onReady.
     */
    private void notifyUpgrading() {
        UpgradeState state = UpgradeState.UPGRADING;
        synchronized (this) {
            for (SyncListener listener : listeners) {
                listener.onReady();
            }
        }
    }

    /**
     * A subscribing list request for the user's "tags" property. The first reply fills the map
     * through loadTags without telling any listener, and later pushes go to handleTagOperations,
     * which does notify the tag listeners.
     */
    private void retrieveTagList() {
        // retrieve user tags
        Request request = new Request("RETRIEVE_LIST");
        String reqId = UUID.randomUUID().toString();
        request.setRequestId(reqId);
        request.setObjectId(sdk.getUserId());
        request.setSubscribe(true);
        request.addArg("property", "tags");

        sdk.addSubscriptionListener(reqId, new SdkClient.SubscriptionListener() {
            @Override
            public void onResponse(Response response, String reqId) {
                if (response.isSuccess())
                    loadTags(response.getData());
            }

            @Override
            public void onUpdate(Response response, String s) {
                if (!response.isSuccess())
                    return;
                handleTagOperations(response.getData());
            }
        });

        // Unlike subscribeUser, this stores the id before sending; unsubscribeUser later cancels
        // it along with the user subscription.
        subscriptionIds.add(reqId);
        sdk.send(request);

    }

    /**
     * A one-shot fetch rather than a subscription. On success with data it replaces userRole,
     * including any fallback built by getPermissions; a failed reply is only logged and leaves
     * userRole as it was.
     */
    private void retrieveUserRole() {
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("GET_USER_ROLE");
        request.setRequestId(reqId);
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "retrieve user role: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(Response response, String id) {
                if (response.isSuccess()) {
                    Log.d(TAG, "retrieve user role: response={}", response);

                    DataNode result = response.getData();
                    if (result != null) {
                        // The admin flag comes from the cached user object, which may be the bare
                        // one getBinderInfo builds when the user changes.
                        BaseMember binder = getBinderInfo();
                        userRole = Permissions.parse(result, binder != null && binder.isAdmin()
                                ? true : false);
                        Log.d(TAG, "retrieve user role, " + userRole);
                    }
                } else {
                    Log.i(TAG, "retrieve user role failed!");
                }
            }
        });

    }

    /**
     * Reuses the request id already stored for this key, so the subscription keeps one id that
     * unsubscribeMeetRoom can later cancel. A successful response with no data never reaches the
     * callback.
     */
    @Override
    public void subscribeMeetRoom(String meetKey, final BaseApi.Callback<Binder2> callback) {
        String reqId = meetRoomKeys.get(meetKey);
        if (StringUtils.isEmpty(reqId)) {
            reqId = UUID.randomUUID().toString();
            meetRoomKeys.put(meetKey, reqId);
        }
        Request request = new Request("SUBSCRIBE_PERSONAL_MEET_ROOM");
        request.setRequestId(reqId);
        request.addArg("meet_key", meetKey);

        Log.d(TAG, "subscribeMeetRoom: req={}", request);
        // The reply goes to a one-shot handler. On success, the board_id from the data becomes the
        // object id of a new Binder2, and no other field is set; for example, board_id "b7" yields
        // a Binder2 whose object id is "b7".
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    DataNode data = response.getData();
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        Binder2 binder = new Binder2();
                        binder.setObjectId(boardId);
                        if (callback != null)
                            callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void clearUserInitials(final BaseApi.Callback<Void> callback) {
        // Targets the current user's object and sends no arguments; the reply only signals success
        // or carries the server's error.
        Request request = new Request("UPDATE_ME_CLEAR_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "clearUserInitials(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public int logout(final BaseApi.Callback<Void> callback) {
        // Returns 0 at once, before any reply arrives, so the outcome reaches the caller only
        // through the callback. No local state is reset here.
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("LOGOUT");
        request.setRequestId(reqId);

        Log.d(TAG, "logout(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "logout(), response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
        return 0;
    }

    /**
     * Rewrites the meet URL into the room form when both aliases are non-empty. Example:
     * "p/q/r" with org alias "o1" and member alias "m1" becomes "p/q/room/o1/m1". A URL without
     * any "/" makes substring(0, -1) throw, so a non-empty meet URL must contain one.
     */
    @Override
    public String getMeetUrl() {
        String meetUrl = null;
        Binder3 binder = getPersonalRoom();
        if (binder != null) {
            meetUrl = binder.getMeetUrl();
        }
        if (!TextUtils.isEmpty(meetUrl)) {
            String orgAlias = getOrgAlias();
            String memberAlias = getOrgMemberAlias();
            // The last path segment is dropped; when either alias is empty, the unchanged URL is
            // returned instead, so "p/q/r" with no org alias comes back as "p/q/r".
            String prefix = meetUrl.substring(0, meetUrl.lastIndexOf("/"));
            if (StringUtils.isNotEmpty(orgAlias) && StringUtils.isNotEmpty(memberAlias)) {
                meetUrl = String.format("%s/room/%s/%s", prefix, orgAlias, memberAlias);
            }
        }
        return meetUrl;
    }

    /**
     * The mocked org id is returned only when the sdk user id is empty and mockOrg's id is
     * not. Otherwise the id comes from the current user object, which getBinderInfo never
     * returns as null.
     */
    @Override
    public String getOrgId() {
        // getBinderInfo is called up front so that user is non-null by the final return.
        OrgUser user = getBinderInfo();
        if (sdk != null && StringUtils.isEmpty(sdk.getUserId()) && mockOrg != null
                && StringUtils.isNotEmpty(mockOrg.getObjectId())) {
            Log.w(TAG, "getOrgId: use mocked orgId!");
            return mockOrg.getObjectId();
        }
        return user.getOrgId();
    }

    /** The org fetchOwner last loaded; an empty org (no properties) before that. */
    @Override
    public Owner getOrgInfo() {
        // A new empty Owner is made on each call while no org is loaded, so changes made to it are
        // not kept.
        return mockOrg != null ? mockOrg : new Owner();
    }

    @Override
    public boolean isOrgSession() {
        // True as soon as getOrgId yields a non-empty id, including the mocked id from fetchOwner
        // when the sdk user id is empty.
        return StringUtils.isNotEmpty(getOrgId());
    }

    @Override
    public List<Tag> getTags() {
        // Returns a copy in insertion order, so callers can iterate it while tag pushes keep
        // changing the map, and changes to the list do not reach the map.
        return new ArrayList<>(tags.values());
    }

    @Override
    public String getOwnerName() {

        // Like the other one-line getters, this relies on getBinderInfo never returning null;
        // right after a user change it reads a bare object that has only its object id set.
        return getBinderInfo().getOwnerName();
    }

    @Override
    public void updateInitialsText(String initialsText, final BaseApi.Callback<Void> callback) {
        // Sends UPDATE_ME with only initials_text, while updateInitials uses
        // UPDATE_ME_UPDATE_INITIALS and can send both initials and initials_text.
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        request.addArg("initials_text", initialsText);

        Log.d(TAG, "updateUserInitials(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public String getCreator() {

        return getBinderInfo().getCreator();
    }

    @Override
    public boolean isArchived() {

        return getBinderInfo().isArchived();
    }

    @Override
    public String getLocale() {

        return getBinderInfo().getLocale();
    }

    @Override
    public boolean isLocked() {

        return getBinderInfo().isLocked();
    }

    /**
     * Returns a new object on every call, or null when the personal_room property is empty.
     */
    @Override
    public Binder3 getPersonalRoom() {
        // Reads the "personal_room" property of the user object. Callers such as getMeetUrl,
        // release and the meet-room push check for null to see that the user has no personal room.
        String roomId = sdk.getStringProperty(sdk.getUserId(), "", "personal_room");
        Binder3 binder = null;
        if (StringUtils.isNotEmpty(roomId)) {
            binder = new Binder3();
            // The room id goes into the id and the user id into the object id, so the result names
            // the room as an item of the user object.
            binder.setId(roomId);
            binder.setObjectId(sdk.getUserId());
        }
        return binder;
    }

    /**
     * get the alias of organization
     *
     * @return alias of organization
     */
    public String getOrgAlias() {
        // Returns null for a non-org user, and getMeetUrl then keeps its URL unchanged.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }
        return sdk.getStringProperty(orgId, "", "alias");
    }

    public String getOrgMemberAlias() {
        // Read from the user object rather than the org object, so it needs no org id.
        return sdk.getStringProperty(sdk.getUserId(), "", "org_member_alias");
    }

    /**
     * Listeners are cleared before the subscriptions are cancelled, so events that arrive during
     * teardown reach no one. The personal meet room is unsubscribed through unsubscribeMeetRoom.
     * Nulling instance makes the next getInstance build a new object and subscribe again.
     */
    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        userRole = null;
        listeners.clear();
        tagListeners.clear();
        roleListeners.clear();
        // unsubscribeUser runs under the monitor this synchronized method holds, so it cannot
        // interleave with the logout listener's reset.
        unsubscribeUser();
        // Only keys that subscribeMeetRoom stored are found in meetRoomKeys, so an unsubscribed
        // room key is a no-op in unsubscribeMeetRoom. Tags, mockOrg and currentUser are left as
        // they are.
        Binder3 binder = getPersonalRoom();
        if (binder != null) {
            unsubscribeMeetRoom(binder.getMeetKey());
        }
        instance = null;
    }

    /**
     * Static, so it works with no instance and no signed-in user. Both checks throw before
     * anything is sent, and an empty token also gets the "cannot be null" message.
     */
    public static void decodeInvitationToken(String token, final BaseApi.Callback<Attachment2> callback) {
        SdkClient sdk = SdkProvider.getSdk();
        String reqId;

        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");

        if (TextUtils.isEmpty(token))
            throw new IllegalArgumentException("Token cannot be null");

        reqId = UUID.randomUUID().toString();

        Request request = new Request("ANONYMOUS_QUERY_GROUP_BY_TOKEN");

        request.setRequestId(reqId);
        request.addArg("token", token);

        Log.d(TAG, "decodeInvitationToken: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "decodeInvitationToken: response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    Attachment2 team = null;
                    DataNode data = response.getData();
                    // A success reply without data still calls onCompleted, with null; otherwise
                    // group_id and group_user_id are wrapped in a new Attachment2.
                    if (data != null) {
                        String teamId = data.getString("group_id");
                        String companyId = data.getString("group_user_id");
                        team = new Attachment2(teamId, companyId);
                    }
                    if (callback != null)
                        callback.onCompleted(team);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends LOGOUT_WITH_NOFITICATION. Like logout, it always returns 0 and reports the
     * outcome only through the callback.
     */
    @Override
    public int logoutWithNotification(final BaseApi.Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("LOGOUT_WITH_NOFITICATION");
        request.setRequestId(reqId);

        // These log lines share logout's text, so the logs alone do not tell the two calls apart.
        Log.d(TAG, "logout(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "logout(), response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
        return 0;
    }

    /**
     * Sends USER_DELETE_SINGATURE, and clearUserSignature also calls it with a null callback.
     */
    public void deleteSignature(final BaseApi.Callback<Void> callback) {
        // Sent as a separate request before UPDATE_ME_CLEAR_SIGNATURE when clearUserSignature
        // runs; a failure in that case reaches no callback.
        Request request = new Request("USER_DELETE_SINGATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "deleteSignature(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public synchronized void addListener(SyncListener listener) {
        // contains uses equals, so a listener added twice is stored and notified only once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeTagListener(TagListener listener) {
        // Copy-on-write removal: a push that is already looping over the old snapshot may still
        // deliver one event to a listener removed here.
        tagListeners.remove(listener);

    }

    /**
     * Reads org_tags from the live user property and refreshes the preference cache. The cached
     * copy is read only when the sdk user id is empty and init has run. Empty or
     * malformed JSON yields null.
     */
    @Override
    public JSONObject getOrgTags() {
        String orgId = sdk.getUserId();
        String json = null;
        if (StringUtils.isNotEmpty(orgId)) {
            json = sdk.getStringProperty(orgId, "", "org_tags");
            // cacheTags writes only when the live value is non-null and differs from the stored
            // copy; for example, a live value equal to the cached one causes no write.
            cacheTags(json);
        } else if (preferences != null) {
            json = preferences.getString("tags", null);
            Log.i(TAG, "getOrgTags: use cache");
        }
        Log.i(TAG, "getOrgTags(), json={}", json);
        try {
            if (StringUtils.isNotEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace and falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getOrgName() {

        return getBinderInfo().getOrgName();
    }

    /**
     * Must be called before cacheLogo, cacheTags or the cached branch of getOrgTags can do
     * anything.
     * MODE_PRIVATE keeps the preference file private to this app.
     */
    public static void init(Application application) {
        // Must run before fetchOwner succeeds for the tags and the logo to be cached, because
        // cacheTags and isLogoChanged check these statics and skip their work while they are null.
        ProfileInteractorImpl.application = application;
        preferences = application.getSharedPreferences("mock_org_cache", Context.MODE_PRIVATE);
    }

    @Override
    public void addUpgradeListener(UpgradeListener listener) {
        // A set, so adding the same upgrade listener again changes nothing.
        roleListeners.add(listener);

    }

    /**
     * Builds a bare user object with the sdk user id when none exists or when its user id
     * is not the sdk user id. It never returns null, and the one-line getters below depend
     * on that.
     */
    @Override
    public OrgUser getBinderInfo() {
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            // A replaced object drops everything held by the old one, such as role-relevant flags
            // or a downloaded user id, so values read earlier may differ from those read after the
            // switch.
            currentUser = new OrgUser();
            currentUser.setObjectId(sdk.getUserId());
        }
        return currentUser;
    }

    @Override
    public OrgUser getCurrentUser() {
        return getBinderInfo();
    }

    @Override
    public void setTimeZone(String timezoneId, final BaseApi.Callback<Void> callback) {
        // UPDATE_ME with only the timezone argument, which is sent even when null.
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        request.addArg("timezone", timezoneId);

        Log.d(TAG, "updateUserTimeZone(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });


    }

    @Override
    public void fetchOwner(String key, final BaseApi.Callback<Owner> callback) {
        // Unlike the other instance methods, this checks sdk and throws before anything is sent.
        // The key argument is not passed on; the owner provider of CoreManager does the fetch.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        CoreManager.getInstance().getOwnerProvider().fetchOwner(
                new BaseApi.Callback<Owner>() {

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Clearing the org makes getOrgInfo return an empty Owner and stops
                        // getOrgId from using the mocked id.
                        mockOrg = null;
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onCompleted(Owner result) {
                        // mockOrg is assigned first because cacheTags reads its tags from it, and
                        // the callback runs last, so it already sees the new org through
                        // getOrgInfo and getOrgId.
                        mockOrg = result;
                        cacheTags(mockOrg.getTags());
                        downloadWhiteRectMainLogo();
                        if (callback != null) {
                            callback.onCompleted(mockOrg);
                        }
                    }
                });
    }

    @Override
    public Permissions getPermissions() {
        // Builds a fallback from no data, using only the admin flag; a later successful
        // retrieveUserRole replaces it. Once userRole is set, USER_ROLE_UPDATED events trigger a
        // refetch.
        if (userRole == null) {
            BaseMember binder = getBinderInfo();
            userRole = Permissions.parse(null, binder != null && binder.isAdmin()
                    ? true : false);
        }
        return userRole;
    }

    /**
     * All three values are sent even when null.
     */
    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNumber, final BaseApi.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        // The three-argument form sends every field, even a null one, whereas the six-argument
        // overload leaves out null fields.
        request.addArg("first_name", firstName);
        request.addArg("last_name", lastName);
        request.addArg("phone_number", phoneNumber);

        Log.d(TAG, "updateUserInfo(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public synchronized void removeListener(SyncListener listener) {
        listeners.remove(listener);

    }

    @Override
    public void updateUserSignature(String filePath, final BaseApi.Callback<Void> callback) {
        // An empty path returns before any request is built, and the callback is not called at
        // all.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }
        Request request = new Request("UPDATE_ME_UPDATE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        request.addArg("signature", filePath);

        Log.d(TAG, "updateUserSignature(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void requestEmailVerification(final BaseApi.Callback<Void> callback) {
        Request request = new Request("RESEND_VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "requestEmailVerification(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                // Success is judged by isSuccess here rather than by comparing the status with
                // SUCCESS, as most methods do.
                if (response.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Static and independent of the instance; a success reply without data reports a null token
     * through onCompleted.
     */
    public static void getAccessToken(final BaseApi.Callback<String> callback) {
        SdkClient sdk = SdkProvider.getSdk();

        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");

        Request request = new Request("GET_ACCESS_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    DataNode data = response.getData();
                    String accessToken = null;
                    if (data != null) {
                        accessToken = data.getString("access_token");
                    }
                    if (callback != null)
                        callback.onCompleted(accessToken);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void addTagListener(TagListener listener) {
        // Copy-on-write add, so it may run while a tag push is iterating; the new listener sees
        // only later pushes.
        tagListeners.add(listener);
    }

    @Override
    public void removeUpgradeListener(UpgradeListener listener) {
        roleListeners.remove(listener);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, final BaseApi.Callback<Void> callback) {
        // The request is not logged, unlike most calls here, so the old and new passwords stay out
        // of the log.
        Request request = new Request("CHANGE_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        request.addArg("old_password", oldPassword);
        request.addArg("new_password", newPassword);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Cancels the personal meet room subscription opened by subscribeMeetRoom for this key and
     * forgets its request id. An unknown key is a no-op.
     */
    @Override
    public void unsubscribeMeetRoom(String meetKey) {
        String reqId = meetRoomKeys.get(meetKey);
        if (StringUtils.isNotEmpty(reqId)) {
            Request request = new Request("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            request.setRequestId(reqId);
            request.addArg("meet_key", meetKey);
            // A null handler means no reply is awaited; the listener is removed and the key
            // forgotten right away, so the next subscribeMeetRoom for this key gets a new id.
            sdk.sendRequest(request, null);
            sdk.removeSubscriptionListener(reqId);
            meetRoomKeys.remove(meetKey);
        }
    }

    /**
     * Reads the org flag org_has_board_owner_delegate. Returns false when the org id is
     * empty.
     */
    @Override
    public boolean hasBoardOwnerDelegate() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            // Read from the org object, so an org id taken from mockOrg reads the flag of that
            // org.
            return sdk.getBooleanProperty(orgId, "", "org_has_board_owner_delegate");
        }
        return false;
    }

    @Override
    public boolean isReady() {
        // Depends on getBinderInfo never returning null; a freshly built bare object reports
        // whatever OrgUser gives for ready with only its object id set.
        return getBinderInfo().isReady();
    }

    @Override
    public void createTag(final String tagKey, final String tagValue, final BaseApi.Callback<Void> callback) {
        // An empty key or value is rejected synchronously with code 400 and no request is sent.
        if (TextUtils.isEmpty(tagKey) || TextUtils.isEmpty(tagValue)) {
            if (callback != null)
                callback.onError(400, "Invalid request");
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        Request request = new Request("USER_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        // The tags argument is a list holding one JSON object, for example
        // [{"key":"k","value":"v"}]; if put throws, the request is still sent but without the tags
        // argument.
        List<JSONObject> tags = new ArrayList<>();
        JSONObject tagObject = new JSONObject();
        try {
            tagObject.put("key", tagKey);
            tagObject.put("value", tagValue);
            tags.add(tagObject);
            request.addArg("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void getOrgResource(String type, final BaseApi.Callback<String> callback) {
        // When the user has no org id, the method returns without calling the callback.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgResource: not an org user!");
            return;
        }
        Request request = new Request("DOWNLOAD_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        // type must be a decimal integer string: "3" is sent as 3, and a non-numeric value throws
        // NumberFormatException before anything is sent.
        request.addArg("sequence", Integer.valueOf(type));

        Log.d(TAG, "getOrgResource: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "getOrgResource: response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    // A success reply without a properties node never calls the callback;
                    // otherwise the callback gets the resource string, which may itself be null.
                    if (response.getData() != null && response.getData().getNode("properties") != null) {
                        if (callback != null) {
                            callback.onCompleted(response.getData().getNode("properties").getString("resource"));
                        }
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void getAnonymousUser(final BaseApi.Callback<String> callback) {
        // No object id is set, so this works without a signed-in user; a success reply without
        // data reaches no callback.
        String requestToken = UUID.randomUUID().toString();
        Request request = new Request("GET_ANOYMOUS_USER");
        request.setRequestId(requestToken);

        Log.d(TAG, "getAnonymousUser: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "getAnonymousUser: response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    DataNode data = response.getData();
                    if (data != null) {
                        String userId = data.getString("user_id");
                        if (callback != null)
                            callback.onCompleted(userId);
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Returns true when the path is non-empty, init has run, and either no cached logo exists or
     * MD5.checkMD5 does not match the cached digest against the new file. An empty path or a
     * missing init gives false, so no copy is made.
     */
    private static boolean isLogoChanged(String path) {
        if (!TextUtils.isEmpty(path) && application != null) {
            File logoFile = new File(application.getCacheDir(), "white_rect_logo");
            if (logoFile.exists()) {
                String cachedLogoMD5 = MD5.calculateMD5(logoFile);
                File newLogoFile = new File(path);
                return !MD5.checkMD5(cachedLogoMD5, newLogoFile);
            }
            return true;
        }
        return false;
    }

    @Override
    public void verifyPassword(String oldPassword, final BaseApi.Callback<Void> callback) {
        Request request = new Request("VERIFY_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        request.addArg("password", oldPassword);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }

                }
            }
        });
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String title, String phoneNumber, String extension, final BaseApi.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        // A null argument is left out of the request, but an empty string is still sent, unlike
        // updateInitials, which drops empty values.
        if (firstName != null) {
            request.addArg("first_name", firstName);
        }

        if (lastName != null) {
            request.addArg("last_name", lastName);
        }

        if (title != null) {
            request.addArg("title", title);
        }

        if (phoneNumber != null) {
            request.addArg("phone_number", phoneNumber);
        }

        if (extension != null) {
            // The extension goes under "extension_phone_number", not "extension".
            request.addArg("extension_phone_number", extension);
        }

        Log.d(TAG, "updateUserInfo(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Does nothing before init. A null json is never stored, so it cannot erase an earlier cached
     * copy; commit writes synchronously on the calling thread, and its result is ignored.
     */
    private void cacheTags(String json) {
        if (preferences != null) {
            String cachedTags = preferences.getString("tags", null);
            if (json != null && !json.equals(cachedTags)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tags", json);
                editor.commit();
            }
        }
    }

    /**
     * Static, so it can be called without an instance. isLogoChanged returns false while
     * application is null, so the dereference of application below only runs after init.
     */
    public static void cacheLogo(String path) {
        if (isLogoChanged(path)) {
            Log.i(TAG, "cacheLogo: invalidate cache");
            try {
                File logoFile = new File(application.getCacheDir(), "white_rect_logo");
                // REPLACE_EXISTING overwrites the earlier logo; an IOException is only printed,
                // and the path's file is not changed.
                Files.copy(new File(path).toPath(), logoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateUserProfilePicture(String s100_x, String s200_x, String s300_x, final BaseApi.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_UPDATE_THUMBNAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        // The three paths are sent as thumbnail, thumbnail2x and thumbnail4x, in the order of the
        // parameters.
        request.addArg("thumbnail_path", s100_x);
        request.addArg("thumbnail2x_path", s200_x);
        request.addArg("thumbnail4x_path", s300_x);
        Log.d(TAG, "updateUserProfilePicture(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void downloadUserInitials(Attachment3.EntityListener listener) {
        // The field is read directly rather than through getBinderInfo, so the listener is never
        // called until a user object exists, and a stale one from an earlier user may still be
        // used.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        req.addArg("properties", Arrays.asList("initials"));
        // A download request for the "initials" property; PropertyUploadCallback handles the reply
        // and the listener, and the override only logs completion after calling super.
        req.setDownload(true);
        sdk.sendRequest(req, new PropertyUploadCallback("initials", listener) {
            @Override
            public void onResponse(Response response, String s) {
                super.onResponse(response, s);
                if (response.isCompleted()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });

    }

    @Override
    public void updateTag(final Tag tag, String tagValue, final BaseApi.Callback<Void> callback) {
        // A null tag is rejected synchronously with code 400 and no request is sent. A non-null
        // tag supplies both the item id and the key.
        if (tag == null) {
            if (callback != null)
                callback.onError(400, "Invalid request");
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        Request request = new Request("USER_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.setItemId(tag.getId());
        request.addArg("key", tag.getKey());
        request.addArg("value", tagValue);
        // The local tags map is not changed here; only a later UPDATE push reaches the tag
        // listeners.
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    /**
     * Fills the map from the first reply of the tag subscription. Each Tag gets only its id and
     * the user's object id, entries with an empty id are skipped, a repeated id overwrites the
     * earlier entry, and no listener is notified.
     */
    private void loadTags(DataNode data) {
        if (data == null)
            return;

        List<DataNode> tagArray = data.getNodes("tags");
        for (DataNode item : tagArray) {
            String tagId = item.getString("id");
            if (TextUtils.isEmpty(tagId))
                continue;
            Tag tag = new Tag();
            tag.setId(tagId);
            tag.setObjectId(sdk.getUserId());
            tags.put(tagId, tag);
        }
    }

    @Override
    public void readAppResource(String url, final BaseApi.Callback<String> callback) {
        // An empty url is reported through onCompleted(null), not onError, and no request is sent.
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        String requestToken = UUID.randomUUID().toString();
        Request request = new Request("READ_APP_RESOURCE");
        request.setRequestId(requestToken);
        request.setObjectId(sdk.getUserId());
        request.addArg("url", url);

        Log.d(TAG, "readAppResource: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    String path = null;
                    DataNode data = response.getData();
                    if (data != null) {
                        DataNode props = data.getNode("properties");
                        if (props != null) {
                            // The file path comes from properties.file_path; a success reply
                            // without data or properties still calls onCompleted, with null.
                            path = props.getString("file_path");
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(path);
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends CHECK_PERSONAL_ROOM. As in subscribeMeetRoom, a success without data never reaches
     * the callback.
     */
    @Override
    public void checkIsMeetRoom(final String meetId, final BaseApi.Callback<Binder2> callback) {
        String requestToken = UUID.randomUUID().toString();
        Request request = new Request("CHECK_PERSONAL_ROOM");
        request.setRequestId(requestToken);
        // The meetId is sent under the "meet_key" argument, the same argument that
        // subscribeMeetRoom uses.
        request.addArg("meet_key", meetId);

        Log.d(TAG, "checkIsMeetRoom: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);

                if (response.getStatus() == Response.Status.SUCCESS) {
                    DataNode data = response.getData();
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        Binder2 binder = new Binder2();
                        binder.setObjectId(boardId);
                        if (callback != null)
                            callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void createQRToken(final BaseApi.Callback<String> callback) {
        // Throws before anything is sent; a success reply without data reports a null token
        // through onCompleted.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        Log.i(TAG, "createQRToken: ");
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("CREATE_QR_TOKEN");
        request.setRequestId(reqId);
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "createQRToken: req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                Log.d(TAG, "createQRToken: response={}");
                if (response.isSuccess()) {
                    String token = null;
                    DataNode data = response.getData();
                    if (data != null) {
                        token = data.getString("qr_token");
                    }
                    if (callback != null)
                        callback.onCompleted(token);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void clearUserSignature(final BaseApi.Callback<Void> callback) {
        // Two independent requests are sent: deleteSignature first, with no callback, then
        // UPDATE_ME_CLEAR_SIGNATURE. The caller's callback reflects only the second request.
        deleteSignature(null);
        Request request = new Request("UPDATE_ME_CLEAR_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "clearUserSignature(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Each field is added only when it is non-empty, so a skipped value is left out of
     * the request.
     */
    @Override
    public void updateInitials(String initials, String initialsText, final BaseApi.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_UPDATE_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        if (StringUtils.isNotEmpty(initials))
            request.addArg("initials", initials);
        if (StringUtils.isNotEmpty(initialsText))
            request.addArg("initials_text", initialsText);
        Log.d(TAG, "updateUserInitials(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void downloadUserSignature(Attachment3.EntityListener listener) {
        // As in downloadUserInitials, the field is read directly, so the listener is never called
        // while it is null; the "signature" property is downloaded through PropertyUploadCallback.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        req.addArg("properties", Arrays.asList("signature"));
        req.setDownload(true);
        sdk.sendRequest(req, new PropertyUploadCallback("signature", listener) {
            @Override
            public void onResponse(Response response, String s) {
                super.onResponse(response, s);
                if (response.isCompleted()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    /**
     * Handles pushes on the user subscription. A null response, a failed response, a missing data
     * node or a missing event list end it quietly; otherwise each event is matched by name, and
     * unknown names are ignored.
     */
    private void handleUserUpdated(Response response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }
        if (response.isSuccess()) {
            DataNode data = response.getData();
            if (data != null) {
                List<DataNode> events = data.getNodes("event");
                if (events == null) {
                    return;
                }
                for (DataNode event : events) {
                    String name = event.getString("name");
                    if ("EMAIL_VERIFY_CHANGED".equals(name)) {
                        // Only an event with is_verified true notifies; an event with false
                        // changes nothing.
                        if (event.getBoolean("is_verified")) {
                            notifyEmailVerified();
                        }
                    } else if ("USER_LOCAL_UPDATED".equals(name)){
                        notifyUserLocalUpdated();
                    } else if ("SUBCRIBE_ORG_CHANGED".equals(name)) {
                        // A true is_successed calls onSyncError on every sync listener under the
                        // monitor, while the pending callbacks below are completed either way.
                        if (event.getBoolean("is_successed")) {
                            synchronized (this) {
                                for (SyncListener listener : listeners) {
                                    listener.onSyncError();
                                }
                            }
                        }
                        if (pendingCallbacks.size() > 0) {
                            for (BaseApi.Callback<Void> callback : pendingCallbacks) {
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                            // The list is emptied after the loop, so each pending callback fires
                            // only once.
                            pendingCallbacks.clear();
                        }
                    } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(name)) {
                        // Cancels the old subscription first. unsubscribeMeetRoom removes the key
                        // from meetRoomKeys, so subscribeMeetRoom then subscribes again under a
                        // fresh request id.
                        Binder3 binder = getPersonalRoom();
                        if (binder != null) {
                            unsubscribeMeetRoom(binder.getMeetKey());
                            ProfileInteractorImpl.this.subscribeMeetRoom(binder.getMeetKey(), new BaseApi.Callback<Binder2>() {
                                @Override
                                public void onCompleted(Binder2 result) {
                                    // The new room's Binder2 reaches the sync listeners through
                                    // onItemAdded; errors are only logged.
                                    notifyItemAdded(result);
                                }


                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}",
                                            errorCode, errorMsg);
                                }
                            });
                        }
                    } else if ("USER_UPGRADING".equals(name)) {
                        notifyUpgrading();
                    } else if ("USER_UPGRADE_COMPLETE".equals(name)) {
                        notifyUpgradeCompleted();
                    } else if ("ORG_UPTODATE".equals(name)) {
                        notifyOrgUptodate();
                    } else if ("USER_ROLE_UPDATED".equals(name)) {
                        // The refetch is asynchronous, so the loop below hands the listeners the
                        // role as it was before this event, or null if no role was ever loaded.
                        if (userRole != null) {
                            retrieveUserRole();
                        }
                        for (UpgradeListener listener : roleListeners) {
                            listener.onUpgrade(userRole);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void connect() {
        // Does nothing while subscribed is true. subscribed is set before the three requests go
        // out, so a getInstance call made during them does not subscribe again.
        String currentUserId = sdk.getUserId();
        if (!TextUtils.isEmpty(currentUserId) && !subscribed) {
            Log.d(TAG, "subscribe: ");
            subscribed = true;
            // request my profile
            subscribeUser();
            // retrieve user tags
            retrieveTagList();
            // retrieve user role
            retrieveUserRole();
        } else if (TextUtils.isEmpty(currentUserId)) {
            // The empty-user case only logs; a later getInstance call after sign-in retries the
            // subscription.
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    /**
     * Applies tag pushes. DELETE removes and notifies only known ids, ADD stores and notifies only
     * unknown ids, UPDATE notifies with the cached Tag object unchanged, and other operations are
     * ignored. For example, two ADD entries for id "t1" store one tag and fire onTagAdded once.
     */
    private void handleTagOperations(DataNode data) {
        if (data == null)
            return;

        List<DataNode> tagArray = data.getNodes("tags");
        for (DataNode item : tagArray) {
            String tagId = item.getString("id");
            String tagOperation = item.getString("operation");
            if (TextUtils.isEmpty(tagId))
                continue;

            if ("DELETE".equals(tagOperation)) {
                //handle the tag remove
                Tag tag = tags.get(tagId);
                if (tag != null) {
                    tags.remove(tagId);
                    for (TagListener listener : tagListeners) {
                        listener.onTagRemoved(tag);
                    }
                }
            } else if ("ADD".equals(tagOperation)) {
                //handle the tag add
                if (tags.get(tagId) == null) {
                    Tag tag = new Tag();
                    tag.setObjectId(sdk.getUserId());
                    tag.setId(tagId);
                    tags.put(tagId, tag);

                    for (TagListener listener : tagListeners) {
                        listener.onTagAdded(tag);
                    }
                }
            } else if ("UPDATE".equals(tagOperation)) {
                //handle the tag update
                Tag tag = tags.get(tagId);
                if (tag != null) {
                    // The push data is not copied into the tag, so these values are whatever the
                    // cached Tag held before.
                    Log.d(TAG, "Tag update and current decice tag key is " + tag.getKey() + "tag value is " + tag.getValue());
                    for (TagListener listener : tagListeners) {
                        listener.onTagUpdated(tag);
                    }
                }
            }
        }
    }

    /**
     * Public through the interface; it also serves the personal meet room push, and it holds the
     * monitor like the other notify loops.
     */
    @Override
    public void notifyItemAdded(Binder2 binder) {
        synchronized (this) {
            for (SyncListener listener : this.listeners) {
                listener.onItemAdded(binder);
            }
        }
    }

    /**
     * Static and independent of the instance; the id list is passed as given, and the reply only
     * signals success or carries the server's error.
     */
    public static void clearUserboardUnreadBadges(final List<String> userboardIds, final BaseApi.Callback<Void> callback) {
        SdkClient sdk = SdkProvider.getSdk();
        String reqId;

        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");

        reqId = UUID.randomUUID().toString();

        Request request = new Request("USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE");

        request.setRequestId(reqId);
        request.setObjectId(sdk.getUserId());
        request.addArg("userboard_ids", userboardIds);

        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {

                        if (response.getStatus() == Response.Status.SUCCESS) {
                            if (callback != null)
                                callback.onCompleted(null);
                        } else {
                            if (callback != null)
                                callback.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
        });

    }
}
