package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Stand-in shape library (see Shape): a rounded rectangle. */
public class RectShape extends Shape
{
    private float cornerRadiusX;
    private float cornerRadiusY;

    public void setCornerRadiusX(float radius) { this.cornerRadiusX = radius; }

    public void setCornerRadiusY(float radius) { this.cornerRadiusY = radius; }

    public float getCornerRadiusX() { return cornerRadiusX; }

    public float getCornerRadiusY() { return cornerRadiusY; }

    @Override
    protected void onDraw(Canvas canvas)
    {
        RectF rect = new RectF(x, y, x + width, y + height);
        Paint fill = fillPaint();
        if (fill != null)
        {
            canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, fill);
        }
        canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, strokePaint());
    }
}
