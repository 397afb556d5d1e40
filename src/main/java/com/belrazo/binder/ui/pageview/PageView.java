package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.callback.PageDrawListener;
import com.belrazo.binder.ui.annotation.pageview.listener.PageScaleListener;
import com.belrazo.binder.ui.annotation.pageview.listener.SelectionListener;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolTouchListener;
import com.belrazo.binder.ui.annotation.pageview.tool.SelectTool;
import com.belrazo.binder.ui.annotation.pageview.tool.Tool;
import com.belrazo.binder.ui.annotation.pageview.tool.TouchResult;
import com.belrazo.util.Log;

import graphics.shape.model.Shape;
import graphics.shape.model.TextShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The page with its annotations: the page image (a blank page when there is none), the finished
 * shapes, and the tool in use, which gets the touches. A tool reports a finished shape through
 * onZoomStart; the shape then joins the page and the host hears of it.
 */
public class PageView extends View implements PageScaleListener, ToolTouchListener, SelectionListener,
        PageDrawListener {

    private static final String TAG = "PageView";
    private static final float TEXT_SIZE = 40f;

    /** The page screen's side: what the user finished, and what the tools ask for. */
    public interface Host {
        void onShapeFinished(Shape shape);

        /** False when the user may not change the shape's element: it stays. */
        boolean onShapeErased(Shape shape);

        /** False when the user may not move the shape's element: the select tool leaves it. */
        boolean onShapePicked(Shape shape);

        /** The select tool let go of the shape at its new place. */
        void onShapeMoved(Shape shape);

        void onTextStarted(TextShape shape);

        void onTextCleared();

        void onImageRequested(PointF point);

        void onBubbleRequested(BubbleTagData data);
    }

    private final RectF viewRect = new RectF();
    private final List<Shape> shapes = new ArrayList<>();
    private final PointF lastPointer = new PointF();
    private Host host;
    private Tool tool;
    private Bitmap pageImage;
    private TextShape editedText;
    private Integer strokeColor;
    private float strokeWidth;
    private float scale = 1f;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHost(Host host) {
        this.host = host;
    }

    /** The page's image, or null for a blank page of the view's size. */
    public void setPageImage(Bitmap image) {
        this.pageImage = image;
        invalidate();
    }

    /** The tool that gets the touches from now on; null for none. */
    public void setTool(Tool tool) {
        this.tool = tool;
        editedText = null;
        if (tool != null) {
            tool.setViewRect(viewRect);
            tool.setScaleListener(this);
            tool.setTouchListener(this);
            tool.setSelectionListener(this);
            tool.setDrawCallback(this);
            tool.setFontSize(TEXT_SIZE);
            if (strokeColor != null) {
                tool.setStrokeColor(strokeColor);
            }
            if (strokeWidth > 0) {
                tool.setStrokeWidth(strokeWidth);
            }
        }
        invalidate();
    }

    public Tool getTool() {
        return tool;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        if (tool != null) {
            tool.setStrokeColor(color);
        }
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (tool != null) {
            tool.setStrokeWidth(width);
        }
    }

    /**
     * Hands the tool a shape made for it (a signature field, or the bubble it built) and finishes
     * it. A shape the tool held before is finished first, through onZoomStart.
     */
    public void placeShape(Shape shape) {
        if (tool != null && tool.getShape() != shape) {
            tool.setShape(shape);
        }
        if (!shapes.contains(shape)) {
            finishShape(shape);
        }
    }

    /** Finishes the text being typed with its text and font. */
    public void finishText(String text, String fontName) {
        TextShape shape = editedText;
        if (shape == null) {
            return;
        }
        shape.setText(text);
        shape.setFontName(fontName);
        editedText = null;
        finishShape(shape);
    }

    /** Puts a shape back on the page (redo) or takes it off (undo), without reporting it. */
    public void addShape(Shape shape) {
        shapes.add(shape);
        invalidate();
    }

    public void removeShape(Shape shape) {
        shapes.remove(shape);
        invalidate();
    }

    private void finishShape(Shape shape) {
        shapes.add(shape);
        if (tool != null) {
            tool.clear();
        }
        invalidate();
        if (host != null) {
            host.onShapeFinished(shape);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (pageImage != null) {
            canvas.drawBitmap(pageImage, null, viewRect, null);
        }
        for (Shape shape : shapes) {
            shape.refresh();
            shape.draw(canvas);
        }
        if (editedText != null) {
            editedText.refresh();
            editedText.drawSelected(canvas);
        }
        if (tool != null) {
            tool.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tool == null) {
            return super.onTouchEvent(event);
        }
        TouchResult result = tool.handleTouch(event);
        if (result.redraw || result.handled) {
            invalidate();
        }
        return true;
    }

    // PageScaleListener: the tools call onZoomStart when a touch-up leaves them with a shape.

    @Override
    public void onZoomStart() {
        Shape shape = tool == null ? null : tool.getShape();
        if (shape != null && !shapes.contains(shape)) {
            finishShape(shape);
        }
    }

    @Override
    public void onZoomEnd() {
        invalidate();
    }

    @Override
    public void onPageChanged() {
        shapes.clear();
        invalidate();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public boolean isZoomed() {
        return scale != 1f;
    }

    // ToolTouchListener

    /** The select tool's touch: it holds the top finished shape under it, if the host lets it. */
    @Override
    public boolean onPointerDown(float x, float y) {
        lastPointer.set(x, y);
        if (tool instanceof SelectTool) {
            tool.clear();
            Shape shape = shapeAt(x, y);
            if (shape != null && (host == null || host.onShapePicked(shape))) {
                tool.setShape(shape);
            }
        }
        return true;
    }

    /** The eraser's points: a finished shape under one is taken off the page. */
    @Override
    public void onPointerMove(float x, float y) {
        Shape shape = shapeAt(x, y);
        if (shape != null && (host == null || host.onShapeErased(shape))) {
            shapes.remove(shape);
            invalidate();
        }
    }

    /** The top finished shape under the point, or null. */
    private Shape shapeAt(float x, float y) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i).getBounds().contains(x, y)) {
                return shapes.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBoundsChanged(RectF newBound) {
        invalidate();
    }

    /** The select tool let go of the shape it moved: a shape still on the page is saved there. */
    @Override
    public void onShapeChanged(Shape shape) {
        if (tool instanceof SelectTool) {
            tool.clear();
            if (shapes.contains(shape) && host != null) {
                host.onShapeMoved(shape);
            }
        }
        invalidate();
    }

    @Override
    public boolean isEditing() {
        return editedText != null;
    }

    @Override
    public void onTextChanged(String text) {
        if (editedText != null) {
            editedText.setText(text);
            invalidate();
        }
    }

    // SelectionListener: the text tool hands over the text box it placed.

    @Override
    public void onSelectionChanged(TextShape selected) {
        editedText = selected;
        invalidate();
        if (host != null) {
            host.onTextStarted(selected);
        }
    }

    @Override
    public void onSelectionCleared() {
        editedText = null;
        invalidate();
        if (host != null) {
            host.onTextCleared();
        }
    }

    // PageDrawListener

    @Override
    public void onImageRequested() {
        Log.d(TAG, "onImageRequested() at {}", lastPointer);
        if (host != null) {
            host.onImageRequested(new PointF(lastPointer.x, lastPointer.y));
        }
    }

    @Override
    public void onBubbleRequested(BubbleTagData data) {
        if (host != null) {
            host.onBubbleRequested(data);
        }
    }
}
