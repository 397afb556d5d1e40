package com.belrazo.binder.core.mvp;

/**
 * Base of the screens a presenter drives.
 */
public interface BaseView {
}
