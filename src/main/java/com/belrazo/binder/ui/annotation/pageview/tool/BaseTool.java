/*
 * Holds the state and defaults the concrete tools share: the shape being drawn, the one
 * TouchResult returned from each touch, the view rect that limits touches, stroke, fill and font
 * settings, and the listeners and callbacks the page view injects through the setters. Subclasses
 * build shapes in handleTouch, style them with applyStyle and report redraw areas with
 * updateResult. setViewRect has to run before touches arrive, since containsEvent reads viewRect
 * directly.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.callback.PageDrawListener;
import com.belrazo.binder.ui.annotation.pageview.listener.PageScaleListener;
import com.belrazo.binder.ui.annotation.pageview.listener.SelectionListener;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolTouchListener;
import com.belrazo.binder.ui.annotation.pageview.event.ToolEventListener;

import graphics.shape.model.BubbleShape;
import graphics.shape.model.Shape;
import graphics.shape.model.TextShape;

public abstract class BaseTool<T extends Shape> implements Tool
{
    protected float fontSize;
    /**
     * One instance is mutated and returned by every handleTouch call.
     */
    protected TouchResult result;
    protected T shape;

    /**
     * When set, its dirty rect is merged into each update so the area it covered is redrawn too.
     */
    protected Shape prevShape;
    protected RectF viewRect;
    protected PageScaleListener scaleListener;
    protected ToolTouchListener touchListener;
    /**
     * Null means no fill; the constructor starts it that way.
     */
    protected Integer fillColor;
    protected float strokeWidth = 3f;
    protected Integer strokeColor = Color.BLUE;
    protected PageDrawListener drawCallback;
    protected AnnotationStyle style;
    protected SelectionListener selectionListener;
    protected boolean dirty = true;
    protected ToolEventListener eventListener;
    /**
     * Stored by setLayer; -1 until set.
     */
    protected int layer = -1;

    protected BaseTool()
    {
        this.fillColor = null;
        this.result = new TouchResult();
    }

    /**
     * Copies stroke and fill onto a shape, and fontSize to text or bubble shapes, which take it
     * through different setters.
     */
    protected void applyStyle(Shape shape)
    {
        shape.setStrokeColor(this.strokeColor);
        shape.setStrokeWidth(this.strokeWidth);
        shape.setFillColor(this.fillColor);

        if (shape instanceof TextShape)
        {
            ((TextShape) shape).setFontSize(fontSize);
        }

        if (shape instanceof BubbleShape)
        {
            ((BubbleShape) shape).setTextSize(fontSize);
        }
    }

    /**
     * RectF.contains includes the left and top edges but not the right and bottom ones, and is
     * false for an empty rect.
     */
    protected boolean containsEvent(MotionEvent event)
    {
        return this.viewRect.contains(event.getX(), event.getY());
    }

    @Override
    public void setViewRect(RectF viewRect)
    {
        this.viewRect = viewRect;
    }

    @Override
    public void setScaleListener(PageScaleListener scaleListener)
    {
        this.scaleListener = scaleListener;
    }

    @Override
    public void setTouchListener(ToolTouchListener listener)
    {
        this.touchListener = listener;
    }

    @Override
    public void setSelectionListener(SelectionListener listener)
    {
        this.selectionListener = listener;
    }

    /**
     * Refreshes the incoming shape and, when one is already held and a scale listener exists,
     * calls onZoomStart before replacing it; the cast to T is unchecked.
     */
    @Override
    public void setShape(Shape shape)
    {
        shape.refresh();

        if(this.shape !=null && this.scaleListener != null) {
            this.scaleListener.onZoomStart();
        }

        this.shape = (T) shape;
    }

    @Override
    public Shape getShape()
    {
        return this.shape;
    }

    /**
     * Unlike clear, also marks the tool dirty.
     */
    @Override
    public void reset()
    {
        this.shape = null;
        dirty = true;
    }

    @Override
    public void clear()
    {
        this.shape = null;
    }

    /**
     * The shape is refreshed before each draw.
     */
    @Override
    public void draw(Canvas canvas)
    {
        if (this.shape != null)
        {
            this.shape.refresh();
            this.shape.draw(canvas);
        }
    }

    /**
     * Returns false even when a shape is held; AudioBubbleTool and ImageBaseTool override it to
     * report their shape.
     */
    @Override
    public boolean hasShape()
    {
        return false;
    }

    /**
     * Bounds, scrolling, taps, scaling and rotation do nothing by default and return false where a
     * value is expected.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {

    }

    @Override
    public boolean scrollBy(float x, float y)
    {
        return false;
    }

    @Override
    public boolean onTap(float x, float y)
    {
        return false;
    }

    @Override
    public boolean isLocked() { return false; }

    @Override
    public void setLayer(int layer)
    {
        this.layer = layer;
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public void setDrawCallback(PageDrawListener callback)
    {
        this.drawCallback = callback;
    }

    @Override
    public void setStyle(AnnotationStyle style)
    {
        this.style = style;
    }

    @Override
    public boolean onScale(float scale, float focusX, float focusY, float changeInScale)
    {
        return false;
    }

    @Override
    public boolean onRotate(int rotateAngle)
    {
        return false;
    }

    @Override
    public void setEventListener(ToolEventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    /**
     * Marks the event handled and worth redrawing, and sets dirtyRect to the shape's dirty rect
     * widened by prevShape's; with no shape, dirtyRect keeps its previous value.
     */
    protected void updateResult()
    {
        this.result.redraw = true;
        this.result.handled = true;

        if (this.shape != null)
        {
            this.result.dirtyRect = this.shape.getDirtyRect();

            if (this.prevShape != null)
            {
                this.result.dirtyRect.union(this.prevShape.getDirtyRect());
            }
        }
    }

    protected void setPointFromEvent(PointF point, MotionEvent event)
    {
        point.x = event.getX();
        point.y = event.getY();
    }

    @Override
    public void  setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }

    @Override
    public void setFillColor(Integer color)
    {
        this.fillColor = color;
    }

    @Override
    public void setStrokeColor(Integer color)
    {
        this.strokeColor = color;
    }

    @Override
    public void setStrokeWidth(float width)
    {
        this.strokeWidth = width;
    }
}
