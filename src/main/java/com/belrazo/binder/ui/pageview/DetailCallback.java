package com.belrazo.binder.ui.pageview;

/**
 * Told when the page detail (the tool panels over the page) is shown or hidden.
 */
public interface DetailCallback {

    void setDetailVisible(boolean visible);
}
