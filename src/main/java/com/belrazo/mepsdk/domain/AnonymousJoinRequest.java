package com.belrazo.mepsdk.domain;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.meetsdk.engine.MeetEngine;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;

import java.util.UUID;

/**
 * Joins a meet without an account: the server issues an anonymous user (GET_ANOYMOUS_USER) for
 * the given name and e-mail, who then joins the meet.
 */
public class AnonymousJoinRequest implements InitTimeoutTask.Task<AnonymousJoinRequest.Builder> {

    /** The meet to join and who joins it. */
    public static class Builder {
        public String meetId;
        public String userName;
        public String userEmail;
    }

    private final ApiCallback<Void> callback;

    public AnonymousJoinRequest(ApiCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void execute(final Builder builder) {
        Request request = new Request("GET_ANOYMOUS_USER");
        request.setId(UUID.randomUUID().toString());
        request.put("name", builder.userName);
        request.put("email", builder.userEmail);
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (status.isSuccess()) {
                    MeetEngine.getInstance().open(builder.meetId, status.getData().getString("user_id"), builder.userName);
                    // The meet screen opens before success is reported, as MEPClient.joinMeet does.
                    MeetLauncher.launch(AppEnvironment.getAppContext(), null);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    int code = ErrorCodeUtils.convertToSDKErrorCode(status.getErrorCode());
                    callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                }
            }
        });
    }
}
