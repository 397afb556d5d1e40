package com.belrazo.binder.common.base;

/**
 * Base of the presenters: V is the view it drives, D the data it starts with. Each step of the
 * life cycle does nothing unless the presenter needs it.
 */
public interface BasePresenter<V, D> {
    default void initialize(D data) {
    }

    default void start(D data) {
    }

    default void attachView(V view) {
    }

    default void detachView() {
    }

    default void onViewCreate(V view) {
    }

    default void onViewDestroy() {
    }

    default void onReload(boolean showMask) {
    }

    default void onResume() {
    }

    default void onRelease() {
    }

    default void cleanup() {
    }
}
