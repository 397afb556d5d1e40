/*
 * Draws a bar from the left edge in the theme's brand colour, as wide as the clamped progress
 * times the view width.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.common.theme.ThemeManager;

/**
 * A thin bar filled to a fraction (0 to 1) of its width.
 */
public class ProgressLineView extends View {

    private final Paint paint = new Paint();
    private float progress;

    public ProgressLineView(Context context) {
        super(context);
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.5 draws full width and -0.2 draws nothing; invalidate asks for a
        // redraw.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(ThemeManager.getInstance().getBrandColor());
        // The colour is read on every draw, so a new brand colour shows on the next redraw; with
        // width 200 and progress 0.25 the bar spans 0 to 50.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
