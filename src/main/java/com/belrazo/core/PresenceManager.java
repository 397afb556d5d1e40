/*
 * Queries, changes and broadcasts user presence through SDK requests. fetchPresence is the one
 * path that reads presence: query runs it for many users and gathers the answers for the presence
 * listeners. updateStatus and updateOutOfOffice go through updatePresence, which refetches the
 * signed-in user after a successful update so the PresenceListener list hears the new state. Two
 * listener lists are kept apart, one for the signed-in user's own changes and one for batched
 * query results. Out-of-office messages are read from and written to the user's "ooo_messages"
 * property as a JSON array.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Users' presence (available, busy, out of office) and the signed-in user's out-of-office
 * messages.
 */
public class PresenceManager {

    private static final String TAG = "PresenceManager";

    /** Hears the signed-in user's presence when it changes. */
    public interface PresenceListener {
        /**
         * Called only from fetchPresence, and only when the queried member is the signed-in user.
         */
        void onPresenceChanged(OutOfOfficeConfig.PresenceInfo presenceInfo);
    }

    /** One out-of-office message the user keeps: shown after threshold, with a title. */
    public static class OooMessage {
        private final int threshold;
        private final String title;
        private final String content;

        public OooMessage(int threshold, String title, String content) {
            this.threshold = threshold;
            this.title = title;
            this.content = content;
        }

        public int getThreshold() {
            return threshold;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Copy-on-write lists let listeners be added or removed while a notification loops over them;
     * neither add method checks for duplicates, so a listener added twice is told twice.
     */
    private final List<PresenceListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PresenceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PresenceListener listener) {
        listeners.remove(listener);
    }

    private final List<com.belrazo.core.presence.PresenceListener> presenceListeners = new CopyOnWriteArrayList<>();

    /** Hears the presence of the users that query asks for. */
    public void addPresenceListener(com.belrazo.core.presence.PresenceListener listener) {
        presenceListeners.add(listener);
    }

    /**
     * Asks for each user's presence. Once every user has answered, the presence listeners get the
     * answers and the callback completes; users whose query failed are left out.
     */
    public void query(List<? extends BaseMember> users, final BaseApi.Callback<Void> callback) {
        // A thread-safe list and counter, so answers arriving on different threads are all
        // collected and counted.
        final List<OutOfOfficeConfig.UserPresence> answers = new CopyOnWriteArrayList<>();
        // Starts at the number of users, and each answer, success or failure, takes one off: with
        // three users where one fails, left goes 3, 2, 1, 0 and the listeners get two answers.
        final java.util.concurrent.atomic.AtomicInteger left = new java.util.concurrent.atomic.AtomicInteger(users.size());
        // An empty list completes at once without telling the presence listeners.
        if (users.isEmpty()) {
            callback.onCompleted(null);
            return;
        }
        for (final BaseMember user : users) {
            // The id asked for: the member's store entry may be gone by the time the answer comes.
            final String userId = user.getUserId();
            fetchPresence(user, new BaseApi.Callback<OutOfOfficeConfig.PresenceInfo>() {
                @Override
                public void onCompleted(OutOfOfficeConfig.PresenceInfo info) {
                    OutOfOfficeConfig.UserPresence presence = new OutOfOfficeConfig.UserPresence();
                    presence.userId = userId;
                    presence.presence = info;
                    answers.add(presence);
                    answered();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "query: {} errorCode={}, message={}", user.getUserId(), errorCode, errorMessage);
                    answered();
                }

                private void answered() {
                    // Only the answer that brings the count to zero notifies, so the listeners and
                    // the callback run once; the callback completes even if every user failed.
                    if (left.decrementAndGet() == 0) {
                        for (com.belrazo.core.presence.PresenceListener listener : presenceListeners) {
                            // Answers are in arrival order, not in the order of users, and the
                            // same list goes to each listener.
                            listener.onPresenceUpdated(answers);
                        }
                        callback.onCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the user's presence (QUERY_USER_PRESENCE). The signed-in user's own
     * result also goes to the listeners.
     */
    public void fetchPresence(final BaseMember user, final BaseApi.Callback<OutOfOfficeConfig.PresenceInfo> callback) {
        SdkClient sdk = SdkProvider.getSdk();
        Request req = new Request("QUERY_USER_PRESENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(user.getUserId());
        Log.d(TAG, "fetchPresence(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // A failed answer, or one without data, reports the server's code and message, and
                // the listeners are not told.
                if (!response.isSuccess() || response.getData() == null) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                OutOfOfficeConfig.PresenceInfo info = parse(response.getData());
                // The caller's callback runs before the own-presence listeners are told.
                callback.onCompleted(info);
                if (user.isMyself()) {
                    for (PresenceListener listener : listeners) {
                        listener.onPresenceChanged(info);
                    }
                }
            }
        });
    }

    /**
     * Sets the signed-in user's status (100 available, 200 busy; UPDATE_USER_PRESENCE); the
     * listeners then hear the presence the server tells.
     */
    public void updateStatus(int status, BaseApi.Callback<Void> callback) {
        Request req = new Request("UPDATE_USER_PRESENCE");
        req.addArg("status", status);
        updatePresence(req, callback);
    }

    /**
     * Turns the signed-in user's out of office on from startTime to endTime (0: until turned off)
     * with the message, or off; the listeners then hear the presence the server tells.
     */
    public void updateOutOfOffice(boolean on, long startTime, long endTime, String message,
                                  BaseApi.Callback<Void> callback) {
        Request req = new Request("UPDATE_USER_PRESENCE");
        // Turning out of office on and turning it off both send the times and the message.
        req.addArg("ooo", on);
        req.addArg("start_time", startTime);
        req.addArg("end_time", endTime);
        req.addArg("message", message);
        updatePresence(req, callback);
    }

    /**
     * Finishes both update requests: it gives each a fresh request id and targets the signed-in
     * user, so callers only add arguments.
     */
    private void updatePresence(Request req, final BaseApi.Callback<Void> callback) {
        final SdkClient sdk = SdkProvider.getSdk();
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        Log.d(TAG, "updatePresence(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // Only success is checked; the update's response data is not used.
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                // The callback completes before the refetch, so the listeners hear the new
                // presence afterwards; the refetch's own result and errors are ignored and cannot
                // turn the update into a failure.
                callback.onCompleted(null);
                // The signed-in user's screens show the new presence.
                fetchPresence(ProfileInteractorImpl.getInstance().getCurrentUser(),
                        new BaseApi.Callback<OutOfOfficeConfig.PresenceInfo>() {
                            @Override
                            public void onCompleted(OutOfOfficeConfig.PresenceInfo info) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                            }
                        });
            }
        });
    }

    private static OutOfOfficeConfig.PresenceInfo parse(DataNode data) {
        OutOfOfficeConfig.PresenceInfo info = new OutOfOfficeConfig.PresenceInfo();
        info.status = data.getInt("status");
        info.message = data.getString("message");
        info.customStatus = data.getString("custom_status");
        info.hasCustomMessage = data.getBoolean("has_custom_message");
        // messageIndex falls back to -1 only when "message_index" is absent; the other fields are
        // read without a presence check.
        info.messageIndex = data.has("message_index") ? data.getInt("message_index") : -1;
        info.startTime = data.getLong("start_time");
        info.endTime = data.getLong("end_time");
        info.untilTime = data.getLong("until_time");
        return info;
    }

    /**
     * The signed-in user's out-of-office messages (the user's "ooo_messages" property), as a list
     * the caller may change.
     */
    public List<OooMessage> getOooMessages() {
        List<OooMessage> messages = new ArrayList<>();
        String json = ProfileInteractorImpl.getInstance().getCurrentUser().getStringProperty("ooo_messages");
        // When the property is not stored, the result is an empty list.
        if (json == null) {
            return messages;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject m = array.getJSONObject(i);
                // optInt gives 0 for a missing threshold, and optString with a null fallback
                // leaves a missing title or content as null.
                messages.add(new OooMessage(m.optInt("threshold"), m.optString("title", null), m.optString("content", null)));
            }
        } catch (JSONException e) {
            // Messages parsed before the bad entry are kept: if the third element is not an
            // object, the first two are returned.
            Log.w(TAG, "getOooMessages: bad ooo_messages {}", json);
        }
        return messages;
    }

    /**
     * Saves the signed-in user's out-of-office messages (UPDATE_ME ooo_messages).
     */
    public void updateOooMessages(List<OooMessage> messages, final Interactor.Callback<Void> callback) {
        JSONArray array = new JSONArray();
        try {
            for (OooMessage m : messages) {
                // A null title or content makes put drop the key, and getOooMessages then reads
                // that key back as null.
                array.put(new JSONObject().put("threshold", m.threshold).put("title", m.title).put("content", m.content));
            }
        } catch (JSONException e) {
            // Reports -1 with the exception message, and no request is sent.
            callback.onError(-1, e.getMessage());
            return;
        }
        SdkClient sdk = SdkProvider.getSdk();
        Request req = new Request("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // The whole list is sent as one JSON string, in the same shape that getOooMessages parses.
        req.addArg("ooo_messages", array.toString());
        Log.d(TAG, "updateOooMessages(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // Success only completes the callback; nothing here changes the locally read
                // property.
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
