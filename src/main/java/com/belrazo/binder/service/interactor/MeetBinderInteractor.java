/*
 * Asks the server for the user's binder of a meet, sending the user's id as object id and the meet
 * id as item id. On success the callback gets a Binder3 built from the user id and the meet id
 * alone. No data from the answer is read.
 */
package com.belrazo.binder.service.interactor;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.UUID;

/** Loads the binder of a meet (RETRIEVE_USER_BINDER); an error when the user has no such binder. */
public class MeetBinderInteractor {

    public void fetchMeetBinder(final String meetId, final BaseApi.Callback<Binder3> callback) {
        final SdkConnection sdk = SdkProvider.getSdk();
        Request req = new Request("RETRIEVE_USER_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(meetId);
        // There is no cleanup and no null check, so the callback always runs and must not be null.
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                if (response.isSuccess()) {
                    Binder3 binder = new Binder3();
                    binder.setObjectId(sdk.getUserId());
                    // The id is the meet id that was passed in, not a value taken from the answer.
                    binder.setId(meetId);
                    callback.onCompleted(binder);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
