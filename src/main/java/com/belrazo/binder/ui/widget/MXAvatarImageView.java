/*
 * Decodes the picture file into the image view and works out up to two initials from the name.
 * Drawing adds, on top of the image view's own drawing, the initials when there is no drawable, a
 * ring when a border width is set, and an online dot when the indicator is on. Each setter
 * redraws.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A user's avatar: the picture file, or the name's initials, inside an optional ring.
 */
public class MXAvatarImageView extends ImageView {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";
    private int borderWidth;
    /** Draws the online dot at the bottom right. */
    private boolean indicatorVisible;
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(0xFF616161);
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        ring.setStrokeWidth(width);
        ring.setColor(color);
        invalidate();
    }

    /** Shows the picture at path if there is one, else the initials of the name. */
    public void setAvatar(String path, String name) {
        // decodeFile gives null for a missing or unreadable file, as a null path does.
        setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        StringBuilder letters = new StringBuilder();
        if (name != null) {
            // Takes the upper-cased first letter of the first two words: "new  york city" gives
            // "NY", and a null or blank name gives "".
            for (String part : name.trim().split("\\s+")) {
                if (!part.isEmpty() && letters.length() < 2) {
                    letters.append(Character.toUpperCase(part.charAt(0)));
                }
            }
        }
        initials = letters.toString();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (getDrawable() == null && !initials.isEmpty()) {
            text.setTextSize(Math.min(getWidth(), getHeight()) / 3f);
            // Text size is a third of the shorter side; moving the baseline by half of descent
            // plus ascent (ascent is negative) centers the letters vertically.
            canvas.drawText(initials, cx, cy - (text.descent() + text.ascent()) / 2f, text);
        }
        if (borderWidth > 0) {
            // The radius is pulled in by half the stroke width so the whole ring lies inside the
            // view.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - borderWidth / 2f, ring);
        }
        if (indicatorVisible) {
            float r = Math.min(cx, cy) / 4f;
            indicator.setColor(0xFF2E9E48);
            // The dot's radius is a quarter of the half-size and it touches the right and bottom
            // edges: in a 48 px view r is 6 and the center is at (42, 42).
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, indicator);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }
}
