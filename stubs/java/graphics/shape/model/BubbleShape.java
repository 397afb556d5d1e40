package graphics.shape.model;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;

/**
 * Stand-in shape library (see Shape): a bubble tag made of a content shape, an optional
 * background image and a text line laid out on it.
 */
public class BubbleShape extends Shape
{
    private Shape content;
    private BubbleTagData tagData;
    private float textSize = 14f;

    public void setTextSize(float textSize) { this.textSize = textSize; }

    public void setContent(Shape content)
    {
        if (this.content != null)
        {
            children.remove(this.content);
        }
        this.content = content;
        if (content != null)
        {
            children.add(0, content);
        }
    }

    public Shape getContentShape() { return content; }

    public BubbleTagData getTagData() { return tagData; }

    /** Places the image at the point, kept within the parent's size. */
    public void loadBackground(String imagePath, PointF at, int parentWidth, int parentHeight)
    {
        Shape old = findChild(ImageShape.class);
        if (old != null)
        {
            children.remove(old);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float w = options.outWidth > 0 ? options.outWidth : parentWidth / 4f;
        float h = options.outHeight > 0 ? options.outHeight : parentHeight / 4f;
        float fit = Math.min(1f, Math.min(parentWidth / Math.max(w, 1f), parentHeight / Math.max(h, 1f)));
        ImageShape image = new ImageShape();
        image.setImagePath(imagePath);
        image.setX(at.x);
        image.setY(at.y);
        image.setWidth(w * fit);
        image.setHeight(h * fit);
        children.add(image);
        x = image.getX();
        y = image.getY();
        width = image.getWidth();
        height = image.getHeight();
    }

    /** Lays the tag's text out centred on the point; a zero width clears it. */
    public void layoutText(BubbleTagData data, PointF center, int maxWidth, int maxHeight)
    {
        this.tagData = data;
        Shape old = findChild(TextShape.class);
        if (old != null)
        {
            children.remove(old);
        }
        if (maxWidth <= 0 || maxHeight <= 0)
        {
            return;
        }
        TextShape text = new TextShape();
        text.setFontSize(data.textSize > 0 ? data.textSize : textSize);
        text.setStrokeColor(data.textColor);
        text.setText(data.hasTitle && data.title != null ? data.title : data.text);
        text.refresh();
        text.setWidth(Math.min(text.getWidth(), maxWidth));
        text.setX(center.x - text.getWidth() / 2f);
        text.setY(center.y - text.getHeight() / 2f);
        children.add(text);
    }

    @Override
    public void refresh()
    {
        super.refresh();
        for (Shape child : children)
        {
            bounds.union(child.getBounds());
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The children (content, background, text) draw themselves.
    }
}
