/*
 * Lets tools signal zoom start and end, and read the scale.
 */
package com.belrazo.binder.ui.annotation.pageview.listener;

public interface PageScaleListener
{
    void onZoomStart();

    void onZoomEnd();

    void onPageChanged();

    float getScale();

    boolean isZoomed();
}
