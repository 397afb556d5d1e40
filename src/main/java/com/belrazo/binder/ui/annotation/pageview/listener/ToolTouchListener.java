/*
 * Receives pointer positions, bound and shape changes and edited text from tools; the eraser
 * reports its path through onPointerMove.
 */
package com.belrazo.binder.ui.annotation.pageview.listener;

import android.graphics.RectF;

import graphics.shape.model.Shape;

public interface ToolTouchListener
{
    boolean onPointerDown(float x, float  y);

    void onPointerMove(float x, float  y);

    void onBoundsChanged(RectF newBound);

    void onShapeChanged(Shape shape);

    boolean isEditing();

    void onTextChanged(String text);

}
