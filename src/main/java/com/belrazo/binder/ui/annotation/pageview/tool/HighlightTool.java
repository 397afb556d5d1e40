/*
 * Records a freehand highlight: a down inside the view starts a HighlightShape with its first
 * point, each move inside appends a point and marks its area for redraw, and lift calls
 * onZoomStart.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import graphics.shape.model.HighlightShape;

public class HighlightTool extends DrawTool<HighlightShape>
{

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        // The result object is reused, so both flags are cleared for each event.
        result.handled = false;
        result.redraw = false;

        switch (event.getAction())
        {
            // Down leaves handled false; only moves that add a point set it through updateResult.
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    shape = new HighlightShape();
                    applyStyle(shape);
                    shape.addPoint(event.getX(), event.getY());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves outside the view are ignored, but the stroke stays active for later moves
                // inside.
                if (containsEvent(event))
                {
                    if (shape != null)
                    {
                        shape.addPoint(event.getX(), event.getY());
                        updateResult();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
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
