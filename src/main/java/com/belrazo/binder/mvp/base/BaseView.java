package com.belrazo.binder.mvp.base;

/**
 * Marker for the views the mvp.base presenters drive.
 */
public interface BaseView {
}
