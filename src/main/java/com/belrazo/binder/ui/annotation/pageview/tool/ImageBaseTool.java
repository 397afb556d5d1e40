/*
 * Shared placement logic for image annotations. On lift, when no image is held, or the lift is
 * outside the held image with no drag under way, onShapeCreated lets a subclass request an image;
 * a lift inside the view with no drag also stores the spot and reports it to the touch listener.
 * The host then calls loadImage with a file path, which builds the shape through createShape, fits
 * it in a quarter of the view and centers it on that spot. A down inside the held image drags it,
 * and pinch and rotate changes are undone if they take it out of bounds.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import common.io.file.util.FileNameUtils;

import graphics.shape.model.ImageShape;
import graphics.shape.model.Shape;

public abstract class ImageBaseTool<T extends ImageShape> extends BaseTool<T>
{
    /**
     * Previous drag position; an x of -1 means no down inside the image has been recorded yet.
     */
    private PointF lastPoint = new PointF(-1, -1);
    /**
     * Center for the next loaded image; (0,0) counts as unset and falls back to the view center.
     */
    private PointF startPoint = new PointF();
    private boolean dragging = false;

    protected ImageBaseTool()
    {
        super();
    }

    /**
     * Entering drag mode means the next lift neither reports a tap nor requests another image.
     */
    @Override
    public void setShape(Shape shape)
    {
        super.setShape(shape);
        dragging = true;
    }

    protected abstract T createShape();

    @Override
    public boolean hasShape()
    {
        return shape != null;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (shape != null)
        {
            shape.drawSelected(canvas);
        }
    }

    /**
     * Reports the scroll as handled while an image is held, without moving anything.
     */
    @Override
    public boolean scrollBy(float x, float y)
    {
        // do nothing
        return shape != null;
    }

    protected abstract void onShapeCreated();

    @Override
    public TouchResult handleTouch(MotionEvent event)
    {
        result.handled = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (shape != null && shape.getBounds().contains(event.getX(), event.getY()))
                {
                    shape.setSelected(true);
                    dragging = true;
                    result.editing = true;
                    updateResult();
                    setPointFromEvent(lastPoint, event);
                }
                else
                {
                    dragging = false;
                    result.editing = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Only single-pointer moves drag, leaving pinches to onScale; the image moves by
                // the delta since the last point.
                if (dragging && event.getPointerCount() == 1 && lastPoint.x != -1)
                {
                    shape.translate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    setPointFromEvent(lastPoint, event);
                    result.editing = false;
                    updateResult();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (shape != null && !shape.getBounds().contains(event.getX(), event.getY()))
                {
                    scaleListener.onZoomStart();
                }
                if (containsEvent(event) && !dragging)
                {
                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                    touchListener.onPointerDown(event.getX(), event.getY());
                }
                // && binds tighter than ||, so with no image held onShapeCreated runs even during
                // a drag or for a lift outside the view.
                if ((shape == null) || (shape != null && !shape.getBounds().contains(event.getX(), event.getY())) && !dragging)
                {
                    onShapeCreated();
                }
                if (shape != null)
                {
                    result.editing = true;
                }
                break;
            }
        } //end switch method
        return result;
    }

    /**
     * Decodes only the image's dimensions, then scales it uniformly to fit a quarter of the view
     * in each direction. Example: a 1000x800 view gives a 250x200 box; a 2000x1000 image takes
     * scale min(0.2, 0.125) = 0.125 and becomes 250x125, centered on startPoint.
     */
    public void loadImage(String page)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        float maxWidth = viewRect.width() / 4f;
        float maxHeight = viewRect.height() / 4f;

        float scale = Math.min(maxHeight / imgHeight, maxWidth / imgWidth);
        float width = imgWidth * scale;
        float height = imgHeight * scale;
        // Replaces any held shape; the new one is selected and left in drag mode, so the following
        // lift does not request another image.
        shape = createShape();
        applyStyle(shape);
        if (startPoint.x == 0 && startPoint.y == 0)
        {
            startPoint.x = (viewRect.left + viewRect.right) / 2f;
            startPoint.y = (viewRect.top + viewRect.bottom) / 2f;
        }
        shape.setX(startPoint.x - width / 2);
        shape.setY(startPoint.y - height / 2);
        shape.setWidth(width);
        shape.setHeight(height);
        shape.setImagePath(page);
        shape.setName(FileNameUtils.getName(page));
        shape.setSelected(true);
        dragging = true;
        result.editing = true;
    }

    @Override
    public boolean onScale(float scale, float focusX, float focusY, float changeInScale)
    {
        // Scales by the per-step change and reverts with its inverse if the image leaves its
        // bounds; a change of 1.25 is undone by 0.8.
        shape.scale(changeInScale);
        if (!shape.isInBounds())
            shape.scale(1 / changeInScale);
        return true;
    }

    @Override
    public boolean onRotate(int rotateAngle)
    {
        // Rotation is reverted the same way, by the negative angle.
        shape.rotate(rotateAngle);
        if (!shape.isInBounds())
            shape.rotate(-rotateAngle);

        return true;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }
}
