package com.belrazo.binder.sdk.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Creates conversations (binders) for the logged-in user.
 */
public class BinderInteractor {

    private static final String TAG = "BinderInteractor";

    /**
     * Creates a binder with the invitees as members (CREATE_BINDER) and hands back the new binder
     * as seen from the user's list.
     */
    public void create(InviteesVO invitees, boolean isGroup, final BaseApi.Callback<Binder3> callback) {
        create(invitees, null, isGroup, callback);
    }

    /** The same, with the binder's name (a project's topic); without one the server names it. */
    public void create(InviteesVO invitees, String name, boolean isGroup, final BaseApi.Callback<Binder3> callback) {
        SdkClient sdk = SdkProvider.getSdk();
        final String userId = sdk.getUserId();
        Request req = new Request("CREATE_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("unique_ids", invitees.getUniqueIds());
        req.addDataItem("is_group", isGroup);
        if (name != null) {
            req.addDataItem("name", name);
        }
        Log.d(TAG, "create(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess() && response.getData() != null) {
                    Binder3 binder = new Binder3();
                    binder.setObjectId(userId);
                    binder.setId(response.getData().getString("board_id"));
                    callback.onCompleted(binder);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
