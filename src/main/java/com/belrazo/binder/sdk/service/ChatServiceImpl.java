/*
 * Keeps one chat binder and posts text comments to it. createChat only stores the binder and
 * completes at once, with no request sent; sendTextMessage then sends CREATE_COMMENT addressed to
 * that binder's id and maps the reply's success or error onto the callback.
 */
package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.List;
import java.util.UUID;

/** The app's ChatService: a text message is a CREATE_COMMENT request on the chat's binder. */
public class ChatServiceImpl implements ChatService {
    /**
     * Set by createChat and read by sendTextMessage for the target id, so createChat has to run
     * first.
     */
    private Binder2 binder;

    @Override
    public void createChat(Binder2 binder, BaseApi.Callback<Void> callback) {
        this.binder = binder;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void sendTextMessage(String text, List<String> mentions, final BaseApi.Callback<Void> callback) {
        Request req = new Request("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getId());
        req.addDataItem("text", text);
        // Mentions are sent only when there are some; a null and an empty list both leave the item
        // out of the request.
        if (mentions != null && !mentions.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentions);
        }
        SdkProvider.getSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                // A null callback is allowed; the reply is then dropped.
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
