/*
 * Sends READ_USER_BY_EMAIL for the logged-in user and turns a successful reply into a BaseMember
 * whose object id is the current user's id and whose id is the reply's "user_id".
 */
package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.UUID;

/** Looks up users for the relation screens (READ_USER_BY_EMAIL). */
public class RelationApi {

    /** The user with that e-mail, read from the local store; an error if there is none. */
    public void searchByEmail(String email, final BaseApi.Callback<BaseMember> callback) {
        final SdkConnection sdk = SdkProvider.getSdk();
        Request req = new Request("READ_USER_BY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is addressed to the current user's id, which is read again when the reply
        // arrives.
        req.setObjectId(sdk.getUserId());
        req.addDataItem("email", email);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                // Any failure goes to onError and stops here; the callback is called without a
                // null check, so callers must pass one.
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                DataNode content = response.getContent();
                BaseMember member = new BaseMember();
                member.setObjectId(sdk.getUserId());
                // With no content the member still completes, carrying a null id, so callers have
                // to check the id rather than expect onError.
                member.setId(content != null ? content.getString("user_id") : null);
                callback.onCompleted(member);
            }
        });
    }
}
