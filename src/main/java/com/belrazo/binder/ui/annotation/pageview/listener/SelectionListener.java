/*
 * Reports when one text shape becomes selected or selection clears.
 */
package com.belrazo.binder.ui.annotation.pageview.listener;

import graphics.shape.model.TextShape;

public interface SelectionListener
{
    void onSelectionChanged(TextShape selected);

    void onSelectionCleared();
}
