/*
 * Places and moves a bubble annotation on the page. A down inside the held bubble selects it and
 * starts a drag that translates it by each move's delta. On lift, when no bubble is held, or the
 * lift is outside it with no drag under way, the draw callback is asked for a new bubble seeded
 * from the current style. The host then calls updateBubble with the chosen tag data and background
 * image, which builds or rebuilds the BubbleShape, loads its background and lays out text around
 * the background's center. Pinch and rotate gestures act directly on the held bubble.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.util.Log;

import graphics.shape.model.BubbleShape;
import graphics.shape.model.ImageShape;
import graphics.shape.model.Shape;

public class AudioBubbleTool extends BaseTool<BubbleShape>
{
    /**
     * Position of the latest down event, passed to loadBackground in updateBubble.
     */
    private PointF downPoint = new PointF();
    /**
     * Previous drag position; an x of -1 means no down inside the bubble has been recorded yet,
     * which blocks moves.
     */
    private PointF lastPoint = new PointF(-1, -1);
    private PointF tapPoint = new PointF();
    /**
     * True while the held bubble is being dragged; setShape also sets it, so the next lift neither
     * reports a tap nor requests a bubble unless a down outside the bubble clears it first.
     */
    private boolean dragging = false;

    @Override
    public void setShape(Shape shape) {
        super.setShape(shape);
        dragging = true;
    }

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

    @Override
    public TouchResult handleTouch(MotionEvent event) {

        result.handled = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            {
                // Recorded for every down, so updateBubble always works from the last touch.
                setPointFromEvent(downPoint, event);
                if (shape != null && shape.getBounds().contains(event.getX(), event.getY()))
                {
                    shape.setSelected(true);
                    dragging = true;
                    // editing is set here, cleared by each drag move, and set again on lift while
                    // a bubble is held.
                    result.editing = true ;
                    updateResult();
                    setPointFromEvent(lastPoint, event);
                } else {
                    dragging = false;
                    result.editing = false;
                }
                break;

            }
            case MotionEvent.ACTION_MOVE:
            {
                // Only single-pointer moves drag, leaving pinches to onScale. Example: last point
                // (100,100) and a move to (110,95) translate the bubble by (10,-5).
                if (dragging && event.getPointerCount() == 1 && lastPoint.x != -1) {
                    shape.translate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    setPointFromEvent(lastPoint, event);
                    result.editing = false;
                    updateResult();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                // Lifting outside the held bubble calls onZoomStart.
                if (shape != null && !shape.getBounds().contains(event.getX(), event.getY()))
                {
                    scaleListener.onZoomStart();
                }
                // A lift inside the view with no drag reports the tap point to the touch listener.
                if(containsEvent(event) && !dragging)
                {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    touchListener.onPointerDown(event.getX(), event.getY());
                }
                // With no bubble held a request is made on any lift, even outside the view; with
                // one held, a drag never spawns a new one.
                if (shape == null || (!shape.getBounds().contains(event.getX(), event.getY()) && !dragging))
                {
                    BubbleTagData bubbleTagData = new BubbleTagData(true);
                    // set default information.
                    if (style == null)
                    {
                        // Defaults are black 50-unit text with no background; they are stored in
                        // style, so later requests reuse them.
                        style = new AnnotationStyle();
                        style.textColor = Color.BLACK;
                        style.backgroundColor = null;
                        style.textSize = 50;
                    }
                    if (style != null) {
                        bubbleTagData.color = style.color;
                        // Alignment is centered regardless of style.
                        bubbleTagData.alignment = "center";
                        bubbleTagData.fontName = style.fontName;
                        bubbleTagData.fontStyle = style.fontStyle;
                        bubbleTagData.backgroundColor = style.backgroundColor;
                        bubbleTagData.lineWidth = style.lineWidth;

                        bubbleTagData.textColor = style.textColor;
                        bubbleTagData.textSize = style.textSize;
                    }
                    drawCallback.onBubbleRequested(bubbleTagData);
                }
                // A held bubble leaves the result in editing state after every lift.
                if (shape != null) {
                    result.editing = true;
                }
                break;
            }
        }          //end switch method
        return result;
    }


    @Override
    public boolean onScale(float scale, float focusX, float focusY, float changeInScale)
    {
        // Applies the gesture's overall scale, not the per-step change, to the held bubble.
        shape.zoom(scale);
        return true;
    }

    @Override
    public boolean onRotate(int rotateAngle)
    {
        // The angle is subtracted from the current rotation, whereas ImageBaseTool rotates by the
        // positive angle.
        shape.setRotation(shape.getRotation() - rotateAngle);
        return true;
    }

    /**
     * On first call builds the bubble at the origin with the tool's style; later calls rebuild the
     * content only when shape type or shape style changed, passing the old content shape to the
     * touch listener before replacing it. Text is laid out around the background image's center
     * with 40 units less width than the parent, for example 1040 for a parent 1080 wide. With
     * neither text nor title the layout gets zero size; with a title but no text neither layout
     * call runs and the current text stays.
     */
    public void updateBubble(BubbleTagData bubbleTagData, String backgroundImagePath, int parentWidth, int parentHeight)
    {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + backgroundImagePath + "]," +
                " width = [" + parentWidth + "], height = [" + parentHeight + "]");
        // create or update shape
        if (shape == null) {
            shape = new BubbleShape();
            bubbleTagData.buildContent();
            shape.setContent(bubbleTagData.content);
            applyStyle(shape);
            shape.setPosition(new PointF(0, 0));

        }else{
            BubbleTagData oldTag = shape.getTagData();
            if (oldTag.shapeType !=  bubbleTagData.shapeType || oldTag.shapeStyle!= bubbleTagData.shapeStyle){
                bubbleTagData.buildContent();
                touchListener.onShapeChanged(shape.getContentShape());
                shape.setContent(bubbleTagData.content);
            }
        }

       // loading background
        shape.loadBackground(backgroundImagePath, downPoint, parentWidth, parentHeight);
        // loadBackground must have added an ImageShape child; its center is the text anchor.
        ImageShape backgroundImageShape = (ImageShape)shape.findChild(ImageShape.class);
        PointF center = new PointF((backgroundImageShape.getX() + backgroundImageShape.getWidth() / 2.0f), (backgroundImageShape.getY() + backgroundImageShape.getHeight() / 2.0f));

        if (bubbleTagData.hasText){
            // load sub text
            shape.layoutText(bubbleTagData, center, parentWidth - 40, parentHeight);
        }


        if (!bubbleTagData.hasText && !bubbleTagData.hasTitle){
            // clear current sub text
            shape.layoutText(bubbleTagData, center, 0, 0);
        }

        shape.setLabel(bubbleTagData.label);

    }

    @Override
    public boolean isEditable() {
        return true;
    }



}
