package com.belrazo.binder.framework.base;

/**
 * Base of the presenters: V is the view it drives, T the data it starts with.
 */
public interface BasePresenter<V, T> {
    /** Starts the presenter with its data. */
    void initPresence(T data);

    void attachView(V view);

    void detachView();

    void cleanup();
}
