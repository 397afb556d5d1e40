/*
 * Gives access to the signed-in user, to the feature flags that decide what that user may use, and
 * to a server lookup of a user's membership in the signed-in user's org. The user comes from the
 * profile interactor; fetchUserDetail sends one request and turns its answer into an Attachment2.
 */
package com.belrazo.core;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The logged-in user and what the org lets that user do.
 */
public class UserManager {

    private static final String TAG = "UserManager";

    /** What the org lets the user do. */
    public static class Capabilities {
        /**
         * Each call reads the flag again; nothing is cached here.
         */
        public boolean isLiveChatEnabled() {
            return FeatureFlags.getInstance().isEnabled(R.bool.enable_live_chat);
        }

        public boolean isVoiceMessageEnabled() {
            return FeatureFlags.getInstance().isEnabled(R.bool.enable_voice_message);
        }
    }

    /**
     * One Capabilities object is shared by all callers, and it holds no state.
     */
    private final Capabilities capabilities = new Capabilities();

    public OrgUser getCurrentUser() {
        return ProfileInteractorImpl.getInstance().getCurrentUser();
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * The user's record within the signed-in user's org (READ_GROUP_MEMBER): the org and the
     * group user it names, whose properties the answer puts in the local store.
     */
    public void fetchUserDetail(String userId, final BaseApi.Callback<Attachment2> callback) {
        Request request = new Request("READ_GROUP_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        // The request is scoped to the org through the object id and names the user as the item.
        request.setObjectId(ProfileInteractorImpl.getInstance().getOrgId());
        request.setItemId(userId);
        Log.d(TAG, "fetchUserDetail(), req={}", request);
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess() && status.getData() != null) {
                    // The result is built only from the two ids in the answer; the callback must
                    // not be null.
                    callback.onCompleted(new Attachment2(status.getData().getString("group_id"),
                            status.getData().getString("group_user_id")));
                } else {
                    // A failure, or an answer without data, reports the server's code and message.
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }
}
