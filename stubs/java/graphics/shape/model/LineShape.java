package graphics.shape.model;

import android.graphics.Canvas;

/** Stand-in shape library (see Shape): a straight line between two points. */
public class LineShape extends Shape
{
    protected float x1;
    protected float y1;
    protected float x2;
    protected float y2;

    public void setX1(float x1) { this.x1 = x1; this.x2 = x1; }

    public void setY1(float y1) { this.y1 = y1; this.y2 = y1; }

    public void setX2(float x2) { this.x2 = x2; }

    public void setY2(float y2) { this.y2 = y2; }

    public float getX1() { return x1; }

    public float getY1() { return y1; }

    public float getX2() { return x2; }

    public float getY2() { return y2; }

    @Override
    public void refresh()
    {
        x = Math.min(x1, x2);
        y = Math.min(y1, y2);
        width = Math.abs(x2 - x1);
        height = Math.abs(y2 - y1);
        super.refresh();
    }

    @Override
    public void translate(float dx, float dy)
    {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
        super.translate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawLine(x1, y1, x2, y2, strokePaint());
    }
}
