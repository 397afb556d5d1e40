/*
 * Answers binder requests either from a map of the last fetched binders or by sending
 * RETRIEVE_LIST for the user's user_binders property through the binder SDK. The response handler
 * rebuilds that map from the returned entries and gives the callback a copy of its values, so
 * callers can't alter the held list through what they receive. The map persists across calls, and
 * refresh false reuses it only once a fetch has left at least one binder in it.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Fetches the current user's binders (RETRIEVE_LIST user_binders) and keeps the last list. With
 * refresh false a list already held is answered without asking the server.
 */
public class DefaultBinderStore implements BinderStore {
    private static final String TAG = "DefaultBinderStore";

    private final BinderSdk sdk = SdkProvider.getBinderSdk();
    /**
     * Keyed by binder id in response order; a repeated id overwrites the earlier binder but keeps
     * its first position.
     */
    private final Map<String, UserBinder> binders = new LinkedHashMap<>();

    @Override
    public void fetchBinders(boolean refresh, final Callback<Collection<UserBinder>> callback) {
        // An empty map always goes to the server, even when refresh is false.
        if (!refresh && !binders.isEmpty()) {
            if (callback != null) {
                callback.onCompleted(new ArrayList<>(binders.values()));
            }
            return;
        }
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "user_binders");
        Log.d(TAG, "fetchBinders(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                    return;
                }
                // Cleared only on success, so a failed refresh keeps the previous list.
                binders.clear();
                DataNode data = status.getContent();
                List<DataNode> list = data == null ? null : data.getList("user_binders");
                if (list != null) {
                    for (DataNode entry : list) {
                        UserBinder binder = new UserBinder();
                        binder.setObjectId(sdk.getUserId());
                        binder.setId(entry.getString("id"));
                        binder.setBinderId(entry.getString("id"));
                        binders.put(binder.getId(), binder);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(new ArrayList<>(binders.values()));
                }
            }
        });
    }
}
