/*
 * Runs a token login as an InitTimeoutTask.Task, so it can be started only after the SDK is
 * initialized. It reports success or a converted error to an optional callback.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;

/**
 * Links the app with the user of an access token (LOGIN of type token) and reports the result
 * to the caller of MEPClient.linkWithAccessToken.
 */
public class MeetDomainRequest implements InitTimeoutTask.Task<String> {

    private final ApiCallback<Void> callback;

    public MeetDomainRequest(ApiCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken) {
        // A new AccountApiImpl is created per call; this class keeps no login state of its own.
        new AccountApiImpl().loginWithAccessToken(accessToken, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    // The server code is mapped to an SDK code first, and the message is derived
                    // from that mapped code. The server's own errorMessage is dropped.
                    int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                }
            }
        });
    }
}
