package com.belrazo.binder.sdk.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates conversations (binders) for the logged-in user.
 */
public class BinderInteractor {

    private static final String TAG = "BinderInteractor";

    /**
     * Creates a binder with the invitees (by user id, contact, unique id, email, phone or team) as
     * members (CREATE_BINDER) and hands back the new binder as seen from the user's list.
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
        // Contacts are named by their user ids.
        List<String> userIds = new ArrayList<>();
        if (invitees.getUserIds() != null) {
            userIds.addAll(invitees.getUserIds());
        }
        if (invitees.getContactIds() != null) {
            userIds.addAll(invitees.getContactIds());
        }
        req.addDataItem("user_ids", userIds);
        req.addDataItem("unique_ids", invitees.getUniqueIds());
        req.addDataItem("emails", invitees.getEmails());
        req.addDataItem("phones", invitees.getPhones());
        req.addDataItem("team_ids", invitees.getTeamIds());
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
