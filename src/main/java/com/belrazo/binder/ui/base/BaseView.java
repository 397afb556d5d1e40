package com.belrazo.binder.ui.base;

/**
 * Base of the screens a presenter drives: shows and hides the busy state.
 */
public interface BaseView {
    void showProgress();

    void hideProgress();
}
