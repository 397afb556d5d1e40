/*
 * Declares the call-log service contract. A caller first passes the current user and a
 * CallLogListener to init. It can then subscribe to or fetch the user's call logs, and create or
 * update single logs. Request results come back through BaseApi callbacks, and changes pushed by
 * the server arrive on the listener.
 */
package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.CallLog;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

public interface CallLogApi extends BaseApi {

    /**
     * Holds the parameters for createCallLog. The implementation always sends the int fields, but
     * sends the string fields only when they are non-empty.
     */
    class CallLogRequest {
        public int callType;
        public int callStatus;
        public int clientType;

        public String boardId;
        public String sessionKey;

        public String peerUserId;
        public int peerClientType;
        public String peerSipAddress;
    }

    interface CallLogListener {
        void onUserCallLogsCreated(List<CallLog> callLogs);

        void onUserCallLogsUpdated(List<CallLog> callLogs);

        void onUserCallLogsDeleted(List<CallLog> callLogs);
    }

    void init(final BaseMember currentUser, CallLogListener logListener);

    void cleanup();

    void subscribeCallLogs(final Callback<List<CallLog>> callback);

    void createCallLog(CallLogRequest params, final Callback<CallLog> callback);

    void updateCallLog(CallLog param, int callStatus, Callback<Void> callback);

    void updateCallLogWithSession(CallLog param, int callStatus, String sessionKey, String boardId, Callback<Void> callback);

    void fetchCallLogs(Callback<List<CallLog>> callback);
}
