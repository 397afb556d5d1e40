package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** Stand-in shape library (see Shape): a freehand path through the points added. */
public class PointsShape extends Shape
{
    protected final List<PointF> points = new ArrayList<>();

    public void addPoint(float px, float py)
    {
        points.add(new PointF(px, py));
    }

    public List<PointF> getPoints() { return points; }

    @Override
    public void refresh()
    {
        if (!points.isEmpty())
        {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (PointF p : points)
            {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
            x = minX;
            y = minY;
            width = maxX - minX;
            height = maxY - minY;
        }
        super.refresh();
    }

    @Override
    public void translate(float dx, float dy)
    {
        for (PointF p : points)
        {
            p.offset(dx, dy);
        }
        super.translate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (points.isEmpty())
        {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++)
        {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, strokePaint());
    }
}
