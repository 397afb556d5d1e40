/*
 * A radio button whose default mark is removed and replaced by a drawn dot in its filled color,
 * sized from the stroke size. Setting either value redraws, and a checked button also gets a gray
 * ring at its edge.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Observable;
import java.util.Observer;

/**
 * A color choice of the annotation toolbar: a dot of its filled color, as large as the stroke
 * size it stands for. As an Observer it takes a new stroke size (an Integer) from the toolbar.
 */
public class ColorButton extends RadioButton implements Observer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize = 3;

    public ColorButton(Context context) {
        super(context);
        // Without the radio's own drawable, the dot drawn in onDraw is the only mark of this
        // choice.
        setButtonDrawable(null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        this.filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        this.strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Arguments of any other type from the observable are ignored.
        if (arg instanceof Integer) {
            setStrokeSize((Integer) arg);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // The radius grows by max/20 per stroke unit, kept between a third of max and max: in a 60
        // px square max is 30, so size 3 gives 4.5, raised to 10; size 10 gives 15; size 25 gives
        // 37.5, cut to 30.
        float radius = Math.min(max, Math.max(max / 3f, max * strokeSize / 20f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(filledColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (isChecked()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(0xff808080);
            // The ring is drawn 1 px inside the edge so its 2 px stroke, centered on that circle,
            // stays within the view.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max - 1f, paint);
        }
    }
}
