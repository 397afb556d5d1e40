package com.belrazo.binder.framework.mvp;

/**
 * MVP presenter: initialize with its data, attach a view, detach it, clean up when done.
 */
public interface BasePresenter<V, T> {
    void initialize(T data);

    void attachView(V view);

    void detachView();

    void cleanup();
}
