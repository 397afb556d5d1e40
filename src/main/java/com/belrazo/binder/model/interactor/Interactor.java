package com.belrazo.binder.model.interactor;

/**
 * An asynchronous operation of the model layer.
 */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T result);

        void onError(int code, String message);
    }
}
