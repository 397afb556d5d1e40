/*
 * Draws an ellipse inscribed in the box dragged from the down point to the current point, ending
 * the gesture on lift.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import graphics.shape.model.EllipseShape;

public class EllipseTool extends DrawTool<EllipseShape>
{
    /**
     * Set only by a down inside the view; moves and lift write endPoint.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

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
                    setPointFromEvent(startPoint, event);
                    shape = new EllipseShape();
                    applyStyle(shape);
                    result.handled = true;
                }
                else
                {
                    result.handled = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // Up is handled like a move so the final position counts.
            case MotionEvent.ACTION_MOVE:
            {
                if (containsEvent(event) && shape != null)
                {
                    setPointFromEvent(endPoint, event);
                    // Example: start (10,20) and end (50,80) give center (30,50) and radii 20 and
                    // 30.
                    shape.setCenterX((startPoint.x + endPoint.x) / 2);
                    shape.setCenterY((startPoint.y + endPoint.y) / 2);
                    shape.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2);
                    shape.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2);

                    updateResult();
                }

                // onZoomStart fires on lift even when the lift point is outside the view.
                if (event.getAction() == MotionEvent.ACTION_UP && shape != null)
                {
                    scaleListener.onZoomStart();
                }
                break;
            }
        }

        return result;
    }
}
