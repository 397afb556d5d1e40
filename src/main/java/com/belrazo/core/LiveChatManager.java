package com.belrazo.core;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Live-support chats: a client asks the server for a chat with the org's support team.
 */
public class LiveChatManager {

    private static final String TAG = "LiveChatManager";

    /**
     * Passes on the id of the new chat (CREATE_LIVE_CHAT, named by title).
     */
    public void createLiveChat(final BaseApi.Callback<String> callback, String title) {
        Request request = new Request("CREATE_LIVE_CHAT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SdkProvider.getSdk().getUserId());
        request.addArg("name", title);
        Log.d(TAG, "createLiveChat(), req={}", request);
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess() && status.getData() != null) {
                    callback.onCompleted(status.getData().getString("binder_id"));
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }
}
