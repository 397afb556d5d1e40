package graphics.shape.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/** Stand-in shape library (see Shape): an image file drawn into the shape's box. */
public class ImageShape extends Shape
{
    private String imagePath;
    private Bitmap bitmap;

    public void setImagePath(String path)
    {
        this.imagePath = path;
        this.bitmap = null;
    }

    public String getImagePath() { return imagePath; }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap == null && imagePath != null)
        {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        if (bitmap != null)
        {
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), null);
        }
        else
        {
            canvas.drawRect(x, y, x + width, y + height, strokePaint());
        }
    }
}
