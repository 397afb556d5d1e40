package com.belrazo.binder.data.interactor;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sending the interactors' requests through the client SDK.
 */
final class Requests {
    private static final String TAG = "Requests";

    private Requests() {
    }

    static BinderSdk sdk() {
        return SdkProvider.getBinderSdk();
    }

    static Request newRequest(String type, String objectId, String itemId) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        if (itemId != null) {
            req.setItemId(itemId);
        }
        return req;
    }

    /** A list request of one property of the object (and item). */
    static Request listRequest(String property, String objectId, String itemId) {
        Request req = newRequest("RETRIEVE_LIST", objectId, itemId);
        req.addDataItem("property", property);
        return req;
    }

    /** Sends the request; the callback, when given, hears only success or the error. */
    static void send(Request req, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "send(), req={}", req);
        sdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    /** Sends the request and hands the answer to the handler. */
    static void send(Request req, BinderSdk.ResponseHandler handler) {
        Log.d(TAG, "send(), req={}", req);
        sdk().sendRequest(req, handler);
    }

    /** The ids of the answer's "property" list ([{id}]), empty when it has none. */
    static List<String> ids(ResponseStatus status, String property) {
        List<String> ids = new ArrayList<>();
        DataNode data = status.getContent();
        List<DataNode> list = data == null ? null : data.getList(property);
        if (list != null) {
            for (DataNode entry : list) {
                ids.add(entry.getString("id"));
            }
        }
        return ids;
    }

    /** The pushed changes of a "property" list: [{id, operation}]. */
    static List<String[]> operations(ResponseStatus status, String property) {
        List<String[]> ops = new ArrayList<>();
        DataNode data = status.getContent();
        List<DataNode> list = data == null ? null : data.getList(property);
        if (list != null) {
            for (DataNode entry : list) {
                ops.add(new String[]{entry.getString("id"), entry.getString("operation")});
            }
        }
        return ops;
    }

    static <T> void fail(ResponseStatus status, Interactor.Callback<T> callback) {
        if (callback != null) {
            callback.onError(status.getErrorCode(), status.getErrorMessage());
        }
    }
}
