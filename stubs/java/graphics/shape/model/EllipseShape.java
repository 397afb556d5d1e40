package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Stand-in shape library (see Shape): an ellipse given by centre and radii. */
public class EllipseShape extends Shape
{
    private float centerX;
    private float centerY;
    private float radiusX;
    private float radiusY;

    public void setCenterX(float cx) { this.centerX = cx; update(); }

    public void setCenterY(float cy) { this.centerY = cy; update(); }

    public void setRadiusX(float rx) { this.radiusX = rx; update(); }

    public void setRadiusY(float ry) { this.radiusY = ry; update(); }

    private void update()
    {
        x = centerX - radiusX;
        y = centerY - radiusY;
        width = radiusX * 2;
        height = radiusY * 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        RectF oval = new RectF(x, y, x + width, y + height);
        Paint fill = fillPaint();
        if (fill != null)
        {
            canvas.drawOval(oval, fill);
        }
        canvas.drawOval(oval, strokePaint());
    }
}
