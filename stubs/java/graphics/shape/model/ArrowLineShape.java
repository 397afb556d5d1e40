package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** Stand-in shape library (see Shape): a line with an arrow head at its end point. */
public class ArrowLineShape extends Shape
{
    public PointF startPoint;
    public PointF endPoint;

    @Override
    public void refresh()
    {
        if (startPoint != null)
        {
            PointF end = endPoint != null ? endPoint : startPoint;
            x = Math.min(startPoint.x, end.x);
            y = Math.min(startPoint.y, end.y);
            width = Math.abs(end.x - startPoint.x);
            height = Math.abs(end.y - startPoint.y);
        }
        super.refresh();
    }

    @Override
    public void translate(float dx, float dy)
    {
        startPoint.offset(dx, dy);
        endPoint.offset(dx, dy);
        super.translate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (startPoint == null || endPoint == null)
        {
            return;
        }
        Paint paint = strokePaint();
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        double angle = Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        float head = 6 * strokeWidth + 10;
        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6})
        {
            canvas.drawLine(endPoint.x, endPoint.y,
                    (float) (endPoint.x + head * Math.cos(angle + side)),
                    (float) (endPoint.y + head * Math.sin(angle + side)), paint);
        }
    }
}
