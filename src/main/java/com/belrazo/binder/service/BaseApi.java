package com.belrazo.binder.service;

/**
 * Base of the client SDK's service interfaces; Callback carries each answer back to the caller.
 */
public interface BaseApi {

    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String errorMessage);
    }
}
