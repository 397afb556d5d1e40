/*
 * Sends one UPDATE_BINDER_NOTIFICATION_LEVEL request per call and reports to the callback only
 * success, or the reply's error code and message; nothing of the reply's content is read.
 */
package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Sets the user's notification level of a conversation (UPDATE_BINDER_NOTIFICATION_LEVEL); the
 * answer updates the binder's "notification_level" as the user's list holds it.
 */
public class NotificationManagerImpl implements NotificationManager {
    private static final String TAG = "NotificationManagerImpl";

    @Override
    public void updateLevel(Binder3 binder, int level, final BaseApi.Callback<Void> callback) {
        Request req = new Request("UPDATE_BINDER_NOTIFICATION_LEVEL");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id and item id come from the binder as BinderInteractor.create fills them:
        // the user's id and the new board id.
        req.setObjectId(binder.getObjectId());
        req.setItemId(binder.getId());
        // The level goes out as given, with no range check here.
        req.addDataItem("notification_level", level);
        Log.d(TAG, "updateLevel(), req={}", req);
        SdkProvider.getSdk().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // A null callback makes the call fire and forget.
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
