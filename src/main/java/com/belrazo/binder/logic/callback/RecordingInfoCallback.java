package com.belrazo.binder.logic.callback;

/**
 * The recording of a meet: its id, name and where it can be played.
 */
public interface RecordingInfoCallback {
    void onSuccess(String id, String name, String url);

    void onError(int errorCode, String message);
}
