/*
 * Contract between the page view and an annotation tool: the view injects the view rect, style,
 * callbacks and listeners, feeds touches through handleTouch and gestures through onScale,
 * onRotate, onTap and scrollBy, and paints the tool's current shape with draw. The boolean methods
 * report whether the tool acted on the input.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.callback.PageDrawListener;
import com.belrazo.binder.ui.annotation.pageview.listener.PageScaleListener;
import com.belrazo.binder.ui.annotation.pageview.listener.SelectionListener;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolTouchListener;
import com.belrazo.binder.ui.annotation.pageview.event.ToolEventListener;
import com.belrazo.binder.ui.annotation.pageview.touch.TouchHandler;

import graphics.shape.model.Shape;

public interface Tool extends TouchHandler
{

    /**
     * In BaseTool, reset drops the shape and marks the tool dirty, while clear only drops the
     * shape.
     */
    void reset();

    void clear();

    /**
     * True when the tool holds a shape the user can still move or edit; BaseTool returns false.
     */
    boolean hasShape();

    void setBounds(int left, int top, int right, int bottom);

    void setViewRect(RectF rect);

    void setShape(Shape shape);

    void setStyle(AnnotationStyle style);

    void setDrawCallback(PageDrawListener callback);

    void setScaleListener(PageScaleListener listener);

    void setSelectionListener(SelectionListener listener);

    void setTouchListener(ToolTouchListener listener);

    void setEventListener(ToolEventListener listener);

    void draw(Canvas canvas);

    boolean onTap(float x, float y);
    boolean onScale(float scale, float xOffset, float yOffset, float changeInScale);
    boolean onRotate(int rotateAngle);
    boolean scrollBy(float dx, float dy);
    Shape getShape();
    boolean isLocked();
    boolean isEditable();
    void setLayer(int layer);

    TouchResult handleTouch(MotionEvent event);


}
