package graphics.shape.model;

import android.graphics.Paint;

/** Stand-in shape library (see Shape): a wide, half-transparent freehand path. */
public class HighlightShape extends PointsShape
{
    @Override
    protected Paint strokePaint()
    {
        Paint paint = super.strokePaint();
        paint.setAlpha(96);
        paint.setStrokeWidth(strokeWidth * 4);
        return paint;
    }
}
