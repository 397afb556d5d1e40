package graphics.shape.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Stand-in shape library (see Shape): a line of text at the shape's position. */
public class TextShape extends Shape
{
    protected String text = "";
    protected float fontSize = 14f;
    protected String fontName;

    public void setText(String text) { this.text = text == null ? "" : text; }

    public String getText() { return text; }

    public void setFontSize(float fontSize) { this.fontSize = fontSize; }

    public float getFontSize() { return fontSize; }

    public void setFontName(String fontName) { this.fontName = fontName; }

    public String getFontName() { return fontName; }

    @Override
    public void refresh()
    {
        Paint paint = textPaint();
        width = Math.max(width, paint.measureText(text));
        height = Math.max(height, fontSize);
        super.refresh();
    }

    protected Paint textPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        if (fontName != null)
        {
            paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
        paint.setColor(strokeColor == null ? 0xFF000000 : strokeColor);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawText(text, x, y + fontSize, textPaint());
    }
}
