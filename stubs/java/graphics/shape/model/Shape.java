package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vector shape library the annotation tools draw with (no registry serves it):
 * a shape keeps its box, stroke, fill, rotation and children, and draws itself on a Canvas.
 */
public abstract class Shape
{
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected float rotation;
    protected Integer strokeColor = Color.BLUE;
    protected float strokeWidth = 3f;
    protected Integer fillColor;
    protected boolean selected;
    protected String name;
    protected String label;
    protected final List<Shape> children = new ArrayList<>();
    protected final RectF bounds = new RectF();

    public void setX(float x) { this.x = x; }

    public void setY(float y) { this.y = y; }

    public float getX() { return x; }

    public float getY() { return y; }

    public void setWidth(float width) { this.width = width; }

    public void setHeight(float height) { this.height = height; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public void setPosition(PointF position)
    {
        translate(position.x - x, position.y - y);
    }

    public void setStrokeColor(Integer color) { this.strokeColor = color; }

    public Integer getStrokeColor() { return strokeColor; }

    public void setStrokeWidth(float width) { this.strokeWidth = width; }

    public float getStrokeWidth() { return strokeWidth; }

    public void setFillColor(Integer color) { this.fillColor = color; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isSelected() { return selected; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setLabel(String label) { this.label = label; }

    public String getLabel() { return label; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getRotation() { return rotation; }

    /** Recomputes the bounds from the shape's geometry. */
    public void refresh()
    {
        bounds.set(x, y, x + width, y + height);
        for (Shape child : children)
        {
            child.refresh();
        }
    }

    public RectF getBounds()
    {
        refresh();
        return bounds;
    }

    /** The area to redraw: the bounds grown by the stroke. */
    public RectF getDirtyRect()
    {
        RectF dirty = new RectF(getBounds());
        dirty.inset(-strokeWidth - 1, -strokeWidth - 1);
        return dirty;
    }

    public void translate(float dx, float dy)
    {
        x += dx;
        y += dy;
        for (Shape child : children)
        {
            child.translate(dx, dy);
        }
    }

    /** Scales the shape about its centre. */
    public void scale(float factor)
    {
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        width *= factor;
        height *= factor;
        x = cx - width / 2f;
        y = cy - height / 2f;
        for (Shape child : children)
        {
            child.scale(factor);
        }
    }

    public void zoom(float factor)
    {
        scale(factor);
    }

    public void rotate(float angle)
    {
        rotation = (rotation + angle) % 360;
    }

    /** A shape is in bounds while it keeps a positive size. */
    public boolean isInBounds()
    {
        return width > 0 && height > 0 && !Float.isInfinite(width) && !Float.isInfinite(height);
    }

    public Shape findChild(Class<? extends Shape> type)
    {
        for (Shape child : children)
        {
            if (type.isInstance(child))
            {
                return child;
            }
        }
        return null;
    }

    protected Paint strokePaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor == null ? Color.BLACK : strokeColor);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    protected Paint fillPaint()
    {
        if (fillColor == null)
        {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        return paint;
    }

    public void draw(Canvas canvas)
    {
        canvas.save();
        canvas.rotate(rotation, x + width / 2f, y + height / 2f);
        onDraw(canvas);
        for (Shape child : children)
        {
            child.draw(canvas);
        }
        canvas.restore();
    }

    /** Draws the shape and a dashed frame around it. */
    public void drawSelected(Canvas canvas)
    {
        draw(canvas);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
        frame.setStrokeWidth(1f);
        canvas.drawRect(getBounds(), frame);
    }

    protected abstract void onDraw(Canvas canvas);
}
