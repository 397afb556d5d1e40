/*
 * Only an up event inside the view does anything. It replaces any held shape with a new styled
 * text shape at the tap point, marks the result as editing and passes the shape to the selection
 * listener. Every other event returns the result unhandled and with no redraw.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import graphics.shape.model.TextShape;

/**
 * Places a text box where the page is tapped and hands it to the selection listener for typing.
 */
public class TextTool extends BaseTool<TextShape>
{
    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        result.handled = false;
        result.redraw = false;

        if (event.getAction() == MotionEvent.ACTION_UP && containsEvent(event))
        {
            shape = new TextShape();
            applyStyle(shape);
            shape.setX(event.getX());
            shape.setY(event.getY());
            updateResult();
            result.editing = true;
            if (selectionListener != null)
            {
                selectionListener.onSelectionChanged(shape);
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
