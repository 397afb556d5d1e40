package com.belrazo.binder.mvp.base;

/**
 * A presenter bound to data of type D and driving a view of type V: init with the data, attach
 * and detach the view, then clean up.
 */
public interface BasePresenter<V, D> {

    void init(D data);

    void attachView(V view);

    void detachView();

    void cleanup();
}
