package com.belrazo.binder.core.base;

/**
 * MVP presenter of the pre-login pages: V is the view it drives, T the data it starts with.
 */
public interface BasePresenter<V, T> {
    void attachView(V view);

    void cleanup();

    /** Lets go of what the presenter holds beyond the view. */
    void release();
}
