package com.belrazo.binder.service.util;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Puts a binder that so far lives only on this device onto the server.
 */
public class SyncHelper {
    private static final String TAG = "SyncHelper";

    /**
     * Sends SYNC_LOCAL_BINDER for the local binder; the callback gets the server's binder id.
     */
    public static void syncBinder(String localBinderId, final BaseApi.Callback<String> callback) {
        BinderSdk sdk = SdkProvider.getBinderSdk();
        Request req = new Request("SYNC_LOCAL_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(localBinderId);
        Log.d(TAG, "syncBinder(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess()) {
                    DataNode data = status.getContent();
                    callback.onCompleted(data == null ? null : data.getString("board_id"));
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }
}
