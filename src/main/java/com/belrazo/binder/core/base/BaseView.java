package com.belrazo.binder.core.base;

/**
 * What a view offers its presenter.
 */
public interface BaseView {
    void showProgress();

    void hideProgress();

    void showNetworkError();

    void showGeneralError();
}
