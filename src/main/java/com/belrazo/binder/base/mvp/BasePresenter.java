package com.belrazo.binder.base.mvp;

/**
 * A presenter: initialize with its data, then attach a view; detach and clean up when done.
 */
public interface BasePresenter<V, D> {
    void initialize(D data);

    void attachView(V view);

    void detachView();

    void cleanup();
}
