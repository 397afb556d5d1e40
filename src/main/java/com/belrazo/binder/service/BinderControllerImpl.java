/*
 * Wraps one binder for its member over the BinderSdk. fetchBinder records the binder, subscribes
 * to RETRIEVE_USER_BINDER and reports to one BinderApi3 listener and any BinderInteractor
 * listeners; each later push is diffed against the previous member ids to report members added and
 * removed. The other board requests are built by boardRequest from the stored binder, so they need
 * fetchBinder first. The room constructor serves the room-user subscription and CREATE_ROOM_USER,
 * both addressed to the room's object id. cleanup ends both subscriptions, stops the listener and
 * forgets the binder.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.logic.interactor.BinderInteractor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One binder as its member sees it: fetchBinder loads it (RETRIEVE_USER_BINDER) and must run
 * before the other requests, which are addressed to its board id.
 */
public class BinderControllerImpl implements BinderApi3, BinderInteractor {
    private static final String TAG = "BinderControllerImpl";

    /**
     * Taken once, when the controller is built.
     */
    private final BinderSdk sdk = SdkProvider.getBinderSdk();
    /**
     * The single BinderApi3 listener; setBinderListener replaces it, and cleanup clears it.
     */
    private BinderApi3.BinderListener listener;
    /**
     * Every listener added is kept, duplicates included, so one added twice is called twice.
     */
    private final List<BinderInteractor.BinderListener> interactorListeners = new ArrayList<>();
    /**
     * Set by fetchBinder and cleared by cleanup; boardRequest, storedMemberIds and membersOf all
     * read it.
     */
    private Binder3 binder;
    /**
     * Set only by the room constructor; with the no-argument constructor it stays null, and the
     * room methods read it.
     */
    private Binder2 room;
    /**
     * Request id of the open room-users subscription, which also serves as its key.
     */
    private String roomUsersSubscription;
    private String binderSubscription;
    /**
     * Member ids after the last successful load or push; the baseline each push is compared
     * against.
     */
    private List<String> memberIds = new ArrayList<>();

    public BinderControllerImpl() {
    }

    /**
     * A controller of a meet room (a binder known by its board id) for its room users.
     */
    public BinderControllerImpl(Binder2 room) {
        this.room = room;
    }

    /**
     * The room's users (RETRIEVE_LIST "room_users" of the room's board, subscribed): the callback
     * gets the users in the room now.
     */
    public void subscribeRoomUsers(final Callback<List<RoomUser>> callback) {
        // A second call ends the earlier subscription; the field is then overwritten with the new
        // id.
        if (roomUsersSubscription != null) {
            sdk.unsubscribe(roomUsersSubscription);
        }
        Request req = newRequest("RETRIEVE_LIST");
        req.setObjectId(room.getObjectId());
        req.addDataItem("property", "room_users");
        req.setSubscribe(true);
        // newRequest gave the request a random UUID, which now keys the subscription.
        roomUsersSubscription = req.getRequestId();
        Log.d(TAG, "subscribeRoomUsers(), req={}", req);
        sdk.subscribe(roomUsersSubscription, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (!status.isSuccess()) {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                    return;
                }
                List<RoomUser> users = new ArrayList<>();
                DataNode data = status.getContent();
                // A missing content or list gives an empty user list rather than an error.
                List<DataNode> list = data == null ? null : data.getList("room_users");
                if (list != null) {
                    String me = sdk.getUserId();
                    for (DataNode entry : list) {
                        String userId = entry.getString("id");
                        // A user counts as the current user when its id equals the SDK's user id,
                        // and a null id never does; every user is given JOINED and false for both
                        // flags.
                        users.add(new RoomUser(userId, userId != null && userId.equals(me), RoomUser.Status.JOINED, false, false));
                    }
                }
                callback.onCompleted(users);
            }

            // Pushes are ignored, so the callback hears only the first state.
            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
            }
        });
        sdk.sendSubscribeRequest(req);
    }

    /**
     * Puts the current user into the room (CREATE_ROOM_USER), under the name given, if any.
     */
    public void createRoomUser(String name, Callback<Void> callback) {
        Request req = newRequest("CREATE_ROOM_USER");
        req.setObjectId(room.getObjectId());
        if (name != null) {
            req.addDataItem("name", name);
        }
        Log.d(TAG, "createRoomUser(), req={}", req);
        // Through sendUpdate, success also tells the listener onBinderUpdated.
        sendUpdate(req, callback);
    }

    @Override
    public void setBinderListener(BinderApi3.BinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void addListener(BinderInteractor.BinderListener listener) {
        interactorListeners.add(listener);
    }

    /**
     * Loads the user's binder (as fetchBinder does); its listeners hear it refreshed, or the
     * load error.
     */
    @Override
    public void attachBinder(UserBinder userBinder, Callback<Void> callback) {
        // Copies the object id and id into a fresh Binder3, the type fetchBinder takes.
        Binder3 target = new Binder3();
        target.setObjectId(userBinder.getObjectId());
        target.setId(userBinder.getId());
        fetchBinder(target, callback);
    }

    @Override
    public void loadMembers(Callback<List<BinderMember>> callback) {
        // No pending parameter is sent, unlike fetchMembers.
        fetchAllMembers(callback);
    }

    /**
     * Loads the binder subscribed: its listeners hear it loaded (or the load error), then up to
     * date; later changes of the binder report the members added and removed.
     */
    @Override
    public void fetchBinder(Binder3 binder, final Callback<Void> callback) {
        // Stored before the request goes out, so board requests and storedMemberIds can use it
        // while the reply is pending.
        this.binder = binder;
        // The subscription of an earlier fetch is ended; its id is replaced below.
        if (binderSubscription != null) {
            sdk.unsubscribe(binderSubscription);
        }
        Request req = newRequest("RETRIEVE_USER_BINDER");
        req.setObjectId(binder.getObjectId());
        req.setItemId(binder.getId());
        req.setSubscribe(true);
        binderSubscription = req.getRequestId();
        Log.d(TAG, "fetchBinder(), req={}", req);
        sdk.subscribe(binderSubscription, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess()) {
                    // The baseline is refreshed only on success; a failed load keeps the earlier
                    // ids.
                    memberIds = storedMemberIds();
                }
                if (listener != null) {
                    if (status.isSuccess()) {
                        // Success is reported as loaded, then up to date; a failure gets both
                        // onBinderLoadFailed and onLoadError.
                        listener.onBinderLoaded(true);
                        listener.onBinderUpToDate();
                    } else {
                        listener.onBinderLoadFailed(status.getErrorCode(), status.getErrorMessage());
                        listener.onLoadError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
                // Iterating over a copy lets a listener add listeners during its call without
                // disturbing the loop.
                for (BinderInteractor.BinderListener l : new ArrayList<>(interactorListeners)) {
                    if (status.isSuccess()) {
                        l.onBinderRefresh();
                    } else {
                        l.onLoadError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
                // The caller's callback runs last, after every listener.
                complete(status, callback);
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                // Member ids are read from the store, not from the push, and the push's status is
                // not checked. Example: baseline [a, b], now [b, c] gives added [c] and removed
                // [a].
                List<String> now = storedMemberIds();
                List<BinderMember> added = membersOf(now, memberIds);
                List<BinderMember> removed = membersOf(memberIds, now);
                // The baseline moves on even when no listener is set, so the next diff starts from
                // the current ids.
                memberIds = now;
                if (listener == null) {
                    return;
                }
                // Order: updated, then added and removed (each only when non-empty), then up to
                // date.
                listener.onBinderUpdated();
                if (!added.isEmpty()) {
                    listener.onMembersAdded(added);
                }
                if (!removed.isEmpty()) {
                    listener.onMembersRemoved(removed);
                }
                listener.onBinderUpToDate();
            }
        });
        sdk.sendSubscribeRequest(req);
    }

    /** The member ids the binder's own object holds in the store. */
    private List<String> storedMemberIds() {
        BinderObject own = new BinderObject();
        own.setBinderId(binder.getId());
        List<String> ids = own.getListProperty("members");
        // A missing list becomes empty, so the diff never sees null.
        return ids == null ? new ArrayList<String>() : ids;
    }

    /** The members among ids that are not among others. */
    private List<BinderMember> membersOf(List<String> ids, List<String> others) {
        List<BinderMember> members = new ArrayList<>();
        for (String id : ids) {
            // A linear search per id; each id in ids that is missing from others yields its own
            // member, duplicates included.
            if (!others.contains(id)) {
                BinderMember member = new BinderMember();
                // The member's object id is the board id and its id is the member id from the
                // list.
                member.setObjectId(binder.getId());
                member.setId(id);
                members.add(member);
            }
        }
        return members;
    }

    /**
     * The binder last fetched, as the user's list names it; null before fetchBinder.
     */
    public Binder3 getUserBinder() {
        return binder;
    }

    /**
     * The binder's entity with that sequence (RETRIEVE_BINDER_ENTITY of the binder id): a feed,
     * a to-do or a file, by the "type" the server answers; null when there is none.
     */
    public void fetchEntity(final String binderId, long sequence, final Callback<BaseEntity> callback) {
        // Addressed to the binderId given, not the loaded binder, so it works without fetchBinder.
        Request req = newRequest("RETRIEVE_BINDER_ENTITY");
        req.setObjectId(binderId);
        req.addDataItem("sequence", sequence);
        Log.d(TAG, "fetchEntity(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (!status.isSuccess()) {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                    return;
                }
                DataNode data = status.getContent();
                String type = data == null ? null : data.getString("type");
                BaseEntity entity = null;
                // An unknown or missing type leaves entity null, which is passed to onCompleted
                // rather than reported as an error.
                if ("feed".equals(type)) {
                    entity = new ChatMessage();
                } else if ("todo".equals(type)) {
                    entity = new ToDo();
                } else if ("file".equals(type)) {
                    entity = new Attachment();
                }
                if (entity != null) {
                    entity.setObjectId(binderId);
                    // data is non-null here, since a type was only found when data existed.
                    entity.setId(data.getString("id"));
                }
                callback.onCompleted(entity);
            }
        });
    }

    /**
     * The loaded binder under its board id; null before fetchBinder.
     */
    @Override
    public Binder2 getSettings() {
        if (binder == null) {
            return null;
        }
        // Each call builds a new Binder2 holding only the board id.
        Binder2 settings = new Binder2();
        settings.setObjectId(binder.getId());
        return settings;
    }

    @Override
    public void reset(Callback<Void> callback) {
        // With nothing loaded this completes at once, and the listener hears no reset.
        if (binder == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        // The binder is fetched again with the caller's callback, and onBinderReset follows once
        // that fetch has been started.
        fetchBinder(binder, callback);
        if (listener != null) {
            listener.onBinderReset();
        }
    }

    @Override
    public void fetchMembers(boolean pending, Callback<List<BinderMember>> callback) {
        Request req = boardRequest("RETRIEVE_LIST");
        req.addDataItem("property", "binder_members");
        // pending goes as a parameter, not as a data item.
        req.addParam("pending", pending);
        sendMembersRequest(req, callback);
    }

    @Override
    public void fetchAllMembers(Callback<List<BinderMember>> callback) {
        Request req = boardRequest("RETRIEVE_LIST");
        req.addDataItem("property", "binder_members");
        sendMembersRequest(req, callback);
    }

    @Override
    public void renameBinder(String name, Callback<Void> callback) {
        Request req = boardRequest("UPDATE_BINDER");
        req.addDataItem("name", name);
        sendUpdate(req, callback);
    }

    @Override
    public void removeMember(BinderMember member, final Callback<Void> callback) {
        Request req = boardRequest("REMOVE_BINDER_MEMBER");
        // The member's user id is sent, not its own id.
        req.addDataItem("user_id", member.getUserId());
        Log.d(TAG, "removeMember(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                // A failure goes to the listener and to the callback; success reports nothing to
                // the listener here.
                if (!status.isSuccess() && listener != null) {
                    listener.onMembersRemoveFailed(status.getErrorCode(), status.getErrorMessage());
                }
                complete(status, callback);
            }
        });
    }

    /**
     * The binder's settings as the server names them.
     */
    @Override
    public void fetchSettings(final Callback<Map<String, Object>> callback) {
        Request req = boardRequest("RETRIEVE_BINDER_SETTINGS");
        Log.d(TAG, "fetchSettings(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (!status.isSuccess()) {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                    return;
                }
                Map<String, Object> settings = new HashMap<>();
                DataNode data = status.getContent();
                // Primitives become Boolean, Long or String: {"a":true,"b":3,"c":"x"} gives TRUE,
                // 3L and "x", and 2.5 becomes 2L through getAsLong. Arrays and null values are
                // skipped.
                JsonElement node = data == null ? null : data.toJsonObject().get("settings");
                if (node != null && node.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : node.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                            settings.put(e.getKey(), p.isBoolean() ? Boolean.valueOf(p.getAsBoolean())
                                    : p.isNumber() ? (Object) Long.valueOf(p.getAsLong()) : p.getAsString());
                        } else if (e.getValue().isJsonObject()) {
                            // An object (the binder's tags) comes as key to value.
                            Map<String, String> values = new HashMap<>();
                            for (Map.Entry<String, JsonElement> v : e.getValue().getAsJsonObject().entrySet()) {
                                // Nested values are taken as strings.
                                values.put(v.getKey(), v.getValue().getAsString());
                            }
                            settings.put(e.getKey(), values);
                        }
                    }
                }
                callback.onCompleted(settings);
            }
        });
    }

    @Override
    public void updateProperties(Map<String, String> properties, Callback<Void> callback) {
        Request req = boardRequest("UPDATE_BINDER");
        // The whole map goes as one data item.
        req.addDataItem("properties", properties);
        sendUpdate(req, callback);
    }

    @Override
    public void inviteMembers(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> phoneNumbers,
                              List<Map<String, Object>> orgUsers, int role, String note, boolean notify,
                              boolean wizardSignature, boolean addToContacts, final Callback<Void> callback) {
        // Every list goes out as given, nulls included; success tells the listener nothing, unlike
        // sendUpdate.
        Request req = boardRequest("INVITE_BINDER_MEMBERS");
        req.addDataItem("emails", emails);
        req.addDataItem("user_ids", userIds);
        req.addDataItem("unique_ids", uniqueIds);
        req.addDataItem("phone_numbers", phoneNumbers);
        req.addDataItem("org_users", orgUsers);
        req.addDataItem("role", role);
        req.addDataItem("note", note);
        req.addDataItem("notify", notify);
        req.addDataItem("wizard_signature", wizardSignature);
        req.addDataItem("add_to_contacts", addToContacts);
        Log.d(TAG, "inviteMembers(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                complete(status, callback);
            }
        });
    }

    @Override
    public void cleanup() {
        // Both subscriptions end, and room stays, so room users can be subscribed again.
        if (roomUsersSubscription != null) {
            sdk.unsubscribe(roomUsersSubscription);
            roomUsersSubscription = null;
        }
        if (binderSubscription != null) {
            sdk.unsubscribe(binderSubscription);
            binderSubscription = null;
        }
        if (listener != null) {
            // onStop is called before the listener is dropped; after this, board requests need a
            // new fetchBinder.
            listener.onStop();
        }
        listener = null;
        interactorListeners.clear();
        binder = null;
    }

    private Request newRequest(String type) {
        Request req = new Request(type);
        // A fresh random id per request; the subscribing methods reuse it as their subscription
        // key.
        req.setRequestId(UUID.randomUUID().toString());
        return req;
    }

    /**
     * A request addressed to the loaded binder's board id.
     */
    private Request boardRequest(String type) {
        Request req = newRequest(type);
        // Reads the binder fetchBinder stored; before it, or after cleanup, binder is null.
        req.setObjectId(binder.getId());
        return req;
    }

    private void sendUpdate(Request req, final Callback<Void> callback) {
        Log.d(TAG, "sendUpdate(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                // The listener hears onBinderUpdated before the callback is completed.
                if (status.isSuccess() && listener != null) {
                    listener.onBinderUpdated();
                }
                complete(status, callback);
            }
        });
    }

    private void sendMembersRequest(Request req, final Callback<List<BinderMember>> callback) {
        Log.d(TAG, "fetchMembers(), req={}", req);
        // Captured when the request is sent, so members keep the board that was asked even if
        // another binder is fetched before the reply arrives.
        final String boardId = binder.getId();
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (!status.isSuccess()) {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                    return;
                }
                List<BinderMember> members = new ArrayList<>();
                DataNode data = status.getContent();
                List<DataNode> list = data == null ? null : data.getList("binder_members");
                if (list != null) {
                    for (DataNode entry : list) {
                        BinderMember member = new BinderMember();
                        member.setObjectId(boardId);
                        member.setId(entry.getString("id"));
                        members.add(member);
                    }
                }
                callback.onCompleted(members);
            }
        });
    }

    private static void complete(ResponseStatus status, Callback<Void> callback) {
        // A null callback is ignored; success completes with null, and a failure passes on the
        // code and message.
        if (callback == null) {
            return;
        }
        if (status.isSuccess()) {
            callback.onCompleted(null);
        } else {
            callback.onError(status.getErrorCode(), status.getErrorMessage());
        }
    }
}
