/*
 * A down event inside the view lets the touch listener decide whether a shape gets picked. Moves
 * inside the view shift the held shape by the distance since the last point, and an up event
 * reports the shape as changed. The result flags are reset on every call.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import graphics.shape.model.Shape;

/**
 * Picks a shape on the page: a tap inside the view goes to the touch listener, which selects the
 * shape under it; a held shape is dragged.
 */
public class SelectTool extends BaseTool<Shape>
{
    /**
     * These hold the last pointer position, set on down and after each move, so translate gets
     * deltas. For example, a down at (10,10) and a move to (15,12) shift the shape by (5,2).
     */
    private float lastX;
    private float lastY;

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        result.handled = false;
        result.redraw = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    result.handled = touchListener.onPointerDown(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves outside the view are ignored and lastX/lastY stay put, so the next move
                // inside shifts the shape by the whole gap.
                if (shape != null && containsEvent(event))
                {
                    prevShape = null;
                    shape.translate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    updateResult();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The change is reported whenever a shape is held, even if it never moved.
                if (shape != null)
                {
                    touchListener.onShapeChanged(shape);
                    result.handled = true;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasShape()
    {
        return shape != null;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }
}
