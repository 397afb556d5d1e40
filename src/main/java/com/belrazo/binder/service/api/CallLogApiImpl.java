/*
 * Provides the call-log service on top of the SDK client taken from SdkEnv. Each request gets a
 * random UUID and is sent to the server, and replies are turned into CallLog entities. init must
 * run first, because most operations read currentUser. subscribeCallLogs registers a subscription
 * whose first retrieval goes through handleCallLogsResponse and whose later pushes go through
 * handleCallLogsUpdate, which tells the listener. Both handlers share the callLogs map keyed by
 * log id, so one id keeps the same CallLog object across retrievals and pushes. cleanup removes
 * the subscription, the cache and the listener.
 */
package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.CallLog;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.SdkEnv;
import com.belrazo.binder.service.api.CallLogApi.CallLogListener;
import com.belrazo.binder.service.api.CallLogApi.CallLogRequest;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallLogApiImpl implements CallLogApi {

    private static final String TAG = "i1";

    private final SdkClient client;
    /**
     * Id of the active subscription, also used as its request id. It is null when no subscription
     * is active, which is how unsubscribeCurrent knows there is nothing to cancel.
     */
    private String subscriptionId;
    private BaseMember currentUser;
    private CallLogListener listener;

    /**
     * Cache of known call logs by id, shared by the retrieval and push handlers so that a repeated
     * id reuses one CallLog object. The retrieval path locks it by synchronizing on the map
     * itself.
     */
    private final Map<String, CallLog> callLogs = new HashMap<>();

    public CallLogApiImpl() {
        // The client is bound once at construction, so this instance keeps using whatever SdkEnv
        // returned at that moment.
        client = SdkEnv.getSdk();
    }

    @Override
    public void init(final BaseMember currentUser, CallLogListener logListener) {
        // Only stores the references; nothing is sent to the server until a subscribe, fetch,
        // create or update call.
        this.currentUser = currentUser;
        listener = logListener;
    }

    @Override
    public void cleanup() {
        // The server subscription is cancelled first, and then the cache and listener are dropped.
        // If a push arrives after this, handleCallLogsUpdate finds no listener to notify.
        unsubscribeCurrent();
        callLogs.clear();
        listener = null;
    }

    /**
     * Guards operations that need currentUser. It returns false and logs a warning when init has
     * not supplied a user or was given null.
     */
    private boolean checkUserValid() {
        if (currentUser == null) {
            Log.w(TAG, "checkUserValid: current user object is null!");
            return false;
        }
        return true;
    }

    private void unsubscribeCurrent() {
        // StringUtils.isEmpty treats both null and "" as empty, so this does nothing when no
        // subscription exists. Resetting the id to null makes a second call harmless.
        if (!StringUtils.isEmpty(subscriptionId)) {
            client.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void subscribeCallLogs(final Callback<List<CallLog>> callback) {
        // Without a user the method returns quietly and never calls the callback.
        if (!checkUserValid()) {
            return;
        }

        // Only one subscription is kept at a time: any previous one is cancelled before a new id
        // replaces it.
        unsubscribeCurrent();

        final Request req = new Request("RETRIEVE_LIST");
        // The same random id is both the subscription key and the request id, which ties the
        // server's replies to this subscription.
        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered before the request is posted, so it is already in place when
        // the first reply comes.
        client.subscribe(subscriptionId, new SdkClient.SubscribeCallback() {
            @Override
            public void onRetrieved(final ResponseStatus resp, String subscriptionId) {
                // The first full list goes to the caller's callback and fills the cache.
                handleCallLogsResponse(resp, callback);
            }

            @Override
            public void onUpdated(final ResponseStatus resp, String subscriptionId) {
                // Later incremental changes go only to the listener, never to the callback.
                handleCallLogsUpdate(resp);
            }
        });
        req.setRequestId(subscriptionId);
        req.setObjectId(currentUser.getObjectId());
        // The subscribe flag is what separates this from fetchCallLogs, which sends the same
        // RETRIEVE_LIST request just once.
        req.setSubscribe(true);
        req.setParam("property", "call_logs");
        Log.i(TAG, "subscribeCallLogs: req={}", req);

        // postRequest takes no response callback; replies come through the subscription registered
        // above.
        client.postRequest(req);
    }

    @Override
    public void fetchCallLogs(final Callback<List<CallLog>> callback) {
        // One-shot form of subscribeCallLogs. It sends the same call_logs retrieval without the
        // subscribe flag, gets a per-request callback, and leaves subscriptionId untouched.
        final Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setParam("property", "call_logs");
        Log.i(TAG, "subscribeCallLogs: req={}", req);

        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseStatus resp, String reqId) {
                // Shares parsing with the subscription path, so fetched logs also land in the
                // shared callLogs map.
                handleCallLogsResponse(resp, callback);
            }
        });
    }

    @Override
    public void createCallLog(final CallLogRequest params, final Callback<CallLog> callback) {
        // A null request returns without ever calling the callback.
        if (params == null) {
            Log.w(TAG, "createCallLog: <param> cannot be null!");
            return;
        }

        final Request req = new Request("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());

        // The three int fields are sent even when they are zero. The string fields below are added
        // only when non-empty, so both null and "" leave the key out.
        req.setParam("call_type", params.callType);
        req.setParam("call_status", params.callStatus);
        req.setParam("call_client_type", params.clientType);

        if (!StringUtils.isEmpty(params.boardId)) {
            req.setParam("board_id", params.boardId);
        }
        if (!StringUtils.isEmpty(params.sessionKey)) {
            req.setParam("session_key", params.sessionKey);
        }

        if (!StringUtils.isEmpty(params.peerUserId)) {
            req.setParam("peer_user_id", params.peerUserId);
        }
        // peer_client_type is sent unconditionally, like the other ints, while the peer strings
        // are optional.
        req.setParam("peer_client_type", params.peerClientType);
        if (!StringUtils.isEmpty(params.peerSipAddress)) {
            req.setParam("peer_sip_address", params.peerSipAddress);
        }
        Log.i(TAG, "createCallLog: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseStatus resp, String reqId) {
                // A null response is logged and dropped, and the callback is not called.
                if (resp == null) {
                    Log.w(TAG, "onResponse: no response content!");
                    return;
                }
                if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
                    // If the call succeeds but carries no data, the callback receives null instead
                    // of a CallLog.
                    CallLog callLog = null;
                    final ResponseData data2 = resp.getData();
                    if (data2 != null) {
                        final String logId = data2.getString("call_log_id");
                        // The new log holds only the server-assigned id and the owner id. It is
                        // not put into callLogs here, so it enters the cache only when a push or a
                        // later retrieval reports it.
                        callLog = new CallLog();
                        callLog.setObjectId(currentUser.getObjectId());
                        callLog.setId(logId);
                    }
                    if (callback != null) {
                        callback.onCompleted(callLog);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateCallLog(final CallLog param, final int callStatus, final Callback<Void> callback) {
        // A null log or a missing user both return without calling the callback.
        if (param == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }
        if (!checkUserValid()) {
            return;
        }
        final Request req = new Request("USER_UPDATE_CALL_LOG");

        req.setRequestId(UUID.randomUUID().toString());
        // The log is addressed as an item, by its id, inside the current user's object.
        req.setItemId(param.getId());
        req.setObjectId(currentUser.getObjectId());

        req.setParam("call_status", callStatus);
        // A fixed client type of 10 is sent here, not a value from the caller.
        req.setParam("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseStatus resp, String reqId) {
                Log.i(TAG, "updateCallLog: response={}", resp);
                if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });

    }

    @Override
    public void updateCallLogWithSession(CallLog param, int callStatus, String sessionKey, String boardId, final Callback<Void> callback) {
        if (param == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }
        if (!checkUserValid()) {
            return;
        }
        final Request req = new Request("USER_UPDATE_CALL_LOG");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(param.getId());
        req.setObjectId(currentUser.getObjectId());

        req.setParam("call_status", callStatus);
        if (!StringUtils.isEmpty(boardId)) {
            req.setParam("board_id", boardId);
        }
        if (!StringUtils.isEmpty(sessionKey)) {
            req.setParam("session_key", sessionKey);
        }
        req.setParam("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseStatus resp, String reqId) {
                if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });

    }

    /**
     * Turns a full call_logs list into CallLog objects in server order, reusing cached objects by
     * id and caching new ones. For example, a cache holding {A} and a response listing A, B gives
     * [cached A, new B] and leaves the cache as {A, B}. Logs missing from the response stay
     * cached. Missing data or a missing call_logs list gives the callback null, not an empty list.
     */
    private void handleCallLogsResponse(final ResponseStatus resp, final Callback<List<CallLog>> callback) {
        if (resp == null) {
            Log.w(TAG, "handleCallLogsResponse: no response content!");
            return;
        }

        if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
            List<CallLog> logList = null;
            final ResponseData data2 = resp.getData();
            if (data2 != null) {
                List<ResponseData> logs = data2.getList("call_logs");
                if (logs != null) {
                    logList = new ArrayList<>();
                    final List<ResponseData> finalLogs = logs;
                    final List<CallLog> finalLogList = logList;
                    // The lock is held for the whole list, so the lookups and inserts for one
                    // response run as one unit against the shared cache.
                    synchronized (callLogs) {
                        for (ResponseData log : finalLogs) {
                            final String logId = log.getString("id");
                            CallLog callLog = callLogs.get(logId);
                            if (callLog == null) {
                                callLog = new CallLog();
                                callLog.setId(logId);
                                // New entries take their owner id from ProfileInteractorImpl's
                                // current user, not from the currentUser field set by init.
                                callLog.setObjectId(ProfileInteractorImpl.getInstance().getCurrentUser().getObjectId());
                                callLogs.put(logId, callLog);
                            }
                            finalLogList.add(callLog);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(logList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    /**
     * Applies an incremental push to the cache and groups the entries by operation. ADD reuses or
     * creates the cached log. UPDATE reports only ids that are already cached. DELETE removes the
     * id from the cache and reports it only if it was there. Any other operation is ignored. For
     * example, the pushes ADD x, UPDATE y (unknown) and DELETE z (cached) produce created [x], no
     * update call and deleted [z].
     */
    private void handleCallLogsUpdate(final ResponseStatus resp) {
        if (resp == null) {
            Log.w(TAG, "handleCallLogsUpdate(), no response content!");
            return;
        }
        if (!checkUserValid()) {
            return;
        }

        if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
            List<CallLog> addedLogs = null;
            List<CallLog> updatedLogs = null;
            List<CallLog> removedLogs = null;

            final ResponseData data2 = resp.getData();
            if (data2 != null) {
                List<ResponseData> logs = data2.getList("call_logs");
                if (logs != null) {
                    for (ResponseData log : logs) {
                        final String logId = log.getString("id");
                        final String operation = log.getString("operation");
                        if ("ADD".equals(operation)) {
                            CallLog callLog = callLogs.get(logId);
                            if (callLog == null) {
                                callLog = new CallLog();
                                callLog.setId(logId);
                                callLog.setObjectId(currentUser.getObjectId());
                                callLogs.put(logId, callLog);
                            }
                            // The lists are created only when needed, so the checks below skip the
                            // listener calls for operations that did not occur.
                            if (addedLogs == null) {
                                addedLogs = new ArrayList<>();
                            }
                            addedLogs.add(callLog);
                        } else if ("UPDATE".equals(operation)) {
                            CallLog callLog = callLogs.get(logId);
                            if (callLog != null) {
                                if (updatedLogs == null) {
                                    updatedLogs = new ArrayList<>();
                                }
                                updatedLogs.add(callLog);
                            }
                        } else if ("DELETE".equals(operation)) {
                            CallLog callLog = callLogs.remove(logId);
                            if (callLog != null) {
                                if (removedLogs == null) {
                                    removedLogs = new ArrayList<>();
                                }
                                removedLogs.add(callLog);
                            }
                        }
                    }
                }
            }
            // The listener is called only after the whole batch is applied, in the fixed order
            // created, updated, deleted. A response that is not SUCCESS is ignored here, since
            // pushes have no callback.
            if (listener != null) {
                if (addedLogs != null && addedLogs.size() > 0) {
                    listener.onUserCallLogsCreated(addedLogs);
                }
                if (updatedLogs != null && updatedLogs.size() > 0) {
                    listener.onUserCallLogsUpdated(updatedLogs);
                }
                if (removedLogs != null && removedLogs.size() > 0) {
                    listener.onUserCallLogsDeleted(removedLogs);
                }
            }

        }
    }
}
