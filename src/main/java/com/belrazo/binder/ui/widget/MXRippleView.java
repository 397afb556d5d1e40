/*
 * Draws one ring that grows from the center to the edge while fading, repeating every 1.5 seconds
 * after startRipple. Each draw schedules the next frame until stopRipple.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading from the center while a call is ringing.
 */
public class MXRippleView extends View {

    private static final long PERIOD_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means stopped, and onDraw then draws no ring.
     */
    private long startTime = -1;

    public MXRippleView(Context context) {
        this(context, null);
    }

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startRipple() {
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRipple() {
        startTime = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        // Phase is the fraction of the current cycle: 750 ms in it is 0.5, so the ring is at half
        // the radius with alpha 127.
        float phase = ((System.currentTimeMillis() - startTime) % PERIOD_MS) / (float) PERIOD_MS;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (255 * (1 - phase)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, paint);
        // Asks for the next frame, so the animation runs until stopRipple sets -1 and the next
        // draw returns early.
        postInvalidateOnAnimation();
    }
}
