package com.belrazo.sdk.common;

/**
 * Answer of an SDK call: the result, or an error code and message.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
