/*
 * Asks the server for the org of the app's domain and hands back an Owner that carries only that
 * org's id.
 */
package com.belrazo.core;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.isdk.Sdk;

import java.util.UUID;

/**
 * Finds the org the app's domain belongs to (READ_ORG_INFO → org_id), also before login.
 */
public class OwnerProvider {

    public void fetchOwner(final BaseApi.Callback<Owner> callback) {
        // No object id is set on the request, so it does not need a signed-in user's id.
        Request request = new Request("READ_ORG_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                // A failure or an answer without data goes to onError with the server's code and
                // message; the callback must not be null, since both branches call it.
                if (status.isSuccess() && status.getData() != null) {
                    Owner owner = new Owner();
                    owner.setObjectId(status.getData().getString("org_id"));
                    callback.onCompleted(owner);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }
}
