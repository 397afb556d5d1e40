package com.belrazo.binder.base.mvp;

/**
 * A view a Presenter drives.
 */
public interface BaseView {
}
