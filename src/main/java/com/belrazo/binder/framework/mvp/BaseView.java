package com.belrazo.binder.framework.mvp;

/**
 * What every MVP view offers its presenter.
 */
public interface BaseView {
    void showProgress();

    void hideProgress();

    /** A view that shows errors overrides this. */
    default void showError(String message) {
    }
}
