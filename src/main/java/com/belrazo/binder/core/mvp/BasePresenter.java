package com.belrazo.binder.core.mvp;

/**
 * Base of the presenters: V is the view it drives, T the data it starts with. It is started with
 * its data, attached to its view and detached from it; at its end of life its view is destroyed,
 * then it is cleaned up.
 */
public interface BasePresenter<V, T> {

    default void initialize(T data) {
    }

    default void attachView(V view) {
    }

    default void detachView() {
    }

    default void onViewDestroyed() {
    }

    void cleanup();
}
