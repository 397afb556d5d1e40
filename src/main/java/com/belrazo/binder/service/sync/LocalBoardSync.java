package com.belrazo.binder.service.sync;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkConnection;

/**
 * Brings a board made on the device to the server. A board the server already has needs nothing
 * and keeps its id. The server has no request that uploads a device board, so syncing one fails.
 */
public final class LocalBoardSync {
    private LocalBoardSync() {
    }

    public static void syncLocalBoard(String binderId, BaseApi.Callback<String> callback) {
        SdkConnection sdk = SdkProvider.getSdk();
        if (!sdk.isLocalObject(binderId)) {
            callback.onCompleted(binderId);
        } else {
            callback.onError(501, "boards made on the device can't be uploaded");
        }
    }
}
