/*
 * Forwards each down, move and up inside the view rect to the touch listener's onPointerMove and
 * requests a redraw for it; the tool holds no shape and draws nothing.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.view.MotionEvent;

import graphics.shape.model.Shape;

public class EraserTool extends BaseTool<Shape>
{
    public EraserTool()
    {
    }

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        result.redraw = false;
        // Every event is reported handled, even outside the view rect; only redraw depends on
        // position.
        result.handled = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
            {
                if (containsEvent(event))
                {
                    touchListener.onPointerMove(event.getX(), event.getY());
                    result.redraw = true;
                }
                break;
            }
        }

        return result;
    }

    @Override
    public void draw(Canvas canvas)
    {

    }
}
