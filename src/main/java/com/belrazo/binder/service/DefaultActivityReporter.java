/*
 * Sends one POST_USER_ACTIVITY request per instance through the SdkClient taken from SdkProvider.
 * The request carries the user's id, the Android platform and the caller's group, type, IP and
 * detail, and the response status is mapped onto the Callback.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.SdkClient.ResponseHandler;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class DefaultActivityReporter implements ActivityReporter {
    private static final String TAG = "d";

    private SdkClient client;
    /**
     * Empty until the first subscribe(); it then holds a random UUID that is also that request's
     * id. Nothing here clears it, so it blocks every later send.
     */
    private String activityId;

    public DefaultActivityReporter() {
        this.client = SdkProvider.getClient();
    }

    @Override
    public void subscribe(String actionGroup, String actionType, String clientIP, String detail, final Callback<Void> callback) {
        // Only the first call sends. Later calls return without sending and without invoking their
        // callback.
        if (StringUtils.isEmpty(this.activityId)) {
            this.activityId = UUID.randomUUID().toString();
            JsonRequest req = new JsonRequest("POST_USER_ACTIVITY");
            req.setRequestId(this.activityId);
            req.setObjectId(this.client.getUserId());
            req.addData("action_group_id", actionGroup);
            req.addData("action_type_id", actionType);
            req.addData("platform", "Android");
            req.addData("client_ip", clientIP);
            req.addData("detail", detail);

            Log.i(TAG, "subscribe: req={}", req);

            this.client.sendRequest(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String itemId) {
                    // SUCCESS completes with null. Every other status goes to onError with the
                    // response's code and message.
                    if (response.getStatus() == JsonResponse.Status.SUCCESS) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Only logs, and only if a request was made. activityId stays set.
        if (!StringUtils.isEmpty(this.activityId)) {
            Log.d(TAG, "cleanup");
        }
    }
}
