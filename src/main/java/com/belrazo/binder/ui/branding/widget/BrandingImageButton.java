package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * An image button tinted in the brand colour, or in a colour the screen sets. The word its layout
 * gives it (android:text) shows under its shape, and hides with it.
 */
public class BrandingImageButton extends AppCompatImageButton {

    private CharSequence word;

    public BrandingImageButton(Context context) {
        super(context);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = wordOf(context, attrs);
    }

    public void applyBrandingColor() {
        setColorFilter(ThemeManager.getInstance().getBrandColor());
    }

    public void setCustomEnableColor(int color) {
        setColorFilter(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, word, canvas);
    }

    /** The word a layout gives an image button (android:text), or null. */
    public static CharSequence wordOf(Context context, AttributeSet attrs) {
        String android = "http://schemas.android.com/apk/res/android";
        int id = attrs.getAttributeResourceValue(android, "text", 0);
        return id != 0 ? context.getText(id) : attrs.getAttributeValue(android, "text");
    }

    /** The paint of the buttons' words, made once: buttons draw on the main thread only. */
    private static final Paint WORD_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        WORD_PAINT.setTextAlign(Paint.Align.CENTER);
    }

    /** Writes the word along the button's bottom edge, below its shape: dark, grey while disabled. */
    public static void drawWord(ImageView button, CharSequence word, Canvas canvas) {
        if (word == null) {
            return;
        }
        Paint paint = WORD_PAINT;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                button.getResources().getDisplayMetrics()));
        paint.setColor(button.isEnabled() ? 0xFF212121 : 0xFF9E9E9E);
        canvas.drawText(word, 0, word.length(), button.getWidth() / 2f,
                button.getHeight() - paint.descent() - button.getPaddingBottom() / 4f, paint);
    }
}
