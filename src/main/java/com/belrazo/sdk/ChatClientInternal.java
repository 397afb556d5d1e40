package com.belrazo.sdk;

import android.app.Application;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The client's link with its user: linked while the client SDK holds a logged-in user. unlink
 * logs out on the server too; localUnlink only forgets the user on this device.
 */
public class ChatClientInternal {

    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }

    public static boolean isLinked() {
        return SdkProvider.getInstance().getUserId() != null;
    }

    public static void unlink(final ApiCallback<Void> callback) {
        SdkProvider.getInstance().request(new Request("LOGOUT"), new com.belrazo.isdk.Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (callback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    public static void localUnlink(ApiCallback<Void> callback) {
        SdkProvider.getInstance().localLogout();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
