package com.belrazo.binder.sdk.storage;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.util.Log;

/**
 * Boards made on the device that the server does not know yet.
 */
public final class LocalBoardStore {
    private static final String TAG = "LocalBoardStore";

    private LocalBoardStore() {
    }

    /**
     * A device board was never sent to the server (LocalBoardSync can't upload one), so dropping
     * it needs no request.
     */
    public static void deleteLocalBoard(String boardId, BaseApi.Callback<Void> callback) {
        Log.i(TAG, "deleteLocalBoard: boardId={}", boardId);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
