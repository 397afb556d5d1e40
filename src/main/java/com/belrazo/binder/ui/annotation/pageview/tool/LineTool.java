/*
 * Draws a straight line from the down point to the current point, finishing on lift.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import graphics.shape.model.LineShape;

public class LineTool extends DrawTool<LineShape>
{

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        // handled starts true and each branch that does nothing clears it, so only events that act
        // on a line report handled.
        result.handled = true;
        result.redraw = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    shape = new LineShape();
                    applyStyle(shape);
                    shape.setX1(event.getX());
                    shape.setY1(event.getY());
                    result.redraw = false;
                }
                else
                {
                    result.handled = false;
                    result.redraw = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves before a line starts, or outside the view, are unhandled.
                if (shape != null && containsEvent(event))
                {
                    shape.setX2(event.getX());
                    shape.setY2(event.getY());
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
                if (shape != null)
                {
                    // A lift outside the view keeps the end point from the last move inside.
                    if (containsEvent(event))
                    {
                        shape.setX2(event.getX());
                        shape.setY2(event.getY());
                        updateResult();
                    }
                    // This tool alone tolerates a missing scale listener on lift.
                    if (scaleListener != null)
                    {
                        scaleListener.onZoomStart();
                    }
                }
                else
                {
                    result.handled = false;
                }
                break;
            }
        }

        return result;
    }
}
