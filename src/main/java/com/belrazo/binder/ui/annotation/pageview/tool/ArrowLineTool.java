/*
 * Draws an arrow line by drag: a down inside the view rect starts a new ArrowLineShape at the
 * touch point, each move inside the rect sets its end point and marks its area for redraw, and
 * lift finishes the stroke.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import graphics.shape.model.ArrowLineShape;

public class ArrowLineTool extends DrawTool<ArrowLineShape>
{

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        // Only handled is cleared per event; redraw and dirtyRect are left as the last
        // updateResult set them.
        result.handled = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    shape = new ArrowLineShape();
                    applyStyle(shape);
                    shape.startPoint = new PointF(event.getX(), event.getY());
                    // start drawing arrow line
                    result.handled = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (containsEvent(event))
                {
                    if (shape != null)
                    {
                        shape.endPoint = new PointF(event.getX(), event.getY());
                        updateResult();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (shape != null)
                {
                    // finish drawing arrow line
                    result.handled = true;

                    // A tap with no move inside the view never set endPoint, so the unfinished
                    // shape is dropped.
                    if (shape.endPoint == null)
                    {
                        shape = null;
                    }
                    // Runs for every stroke that began, including one just dropped above.
                    scaleListener.onZoomStart();
                }
                break;
            }
        }

        return result;
    }
}
