/*
 * Draws a rectangle with 4-unit corner radii spanning the drag from the down point to the current
 * point, finishing on lift.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import graphics.shape.model.RectShape;

public class RectTool extends BaseTool<RectShape>
{
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    /**
     * Turns two corners into top-left plus size, so dragging in any direction gives non-negative
     * width and height. Example: start (80,60) and end (20,100) give x 20, y 60, width 60, height
     * 40.
     */
    private void updateRect()
    {
        shape.setX(Math.min(startPoint.x, endPoint.x));
        shape.setY(Math.min(startPoint.y, endPoint.y));
        shape.setWidth(Math.abs(startPoint.x - endPoint.x));
        shape.setHeight(Math.abs(startPoint.y - endPoint.y));
    }

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        // handled starts true and is cleared only when a down or move falls outside the view or no
        // rectangle is active.
        result.redraw = false;
        result.handled = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    shape = new RectShape();
                    applyStyle(shape);
                    // Corner radii are fixed here, not taken from the style.
                    shape.setCornerRadiusX(4);
                    shape.setCornerRadiusY(4);
                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                }
                else
                {
                    result.handled = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (shape != null && containsEvent(event))
                {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();

                    updateRect();
                    updateResult();
                }
                else
                {
                    result.handled = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A lift outside the view keeps the corner from the last move inside.
                if (containsEvent(event) && shape != null)
                {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();

                    updateRect();
                    updateResult();
                }

                if (shape != null)
                {
                    scaleListener.onZoomStart();
                }
                break;
            }
        }

        return result;
    }
}
