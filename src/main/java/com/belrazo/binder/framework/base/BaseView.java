package com.belrazo.binder.framework.base;

/**
 * Base of the screens a presenter drives.
 */
public interface BaseView {
    void hideProgress();
}
