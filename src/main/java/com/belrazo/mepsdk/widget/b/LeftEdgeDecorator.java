/*
 * Marks the Sundays inside a date range, except its first and last dates, with a left-edge range
 * shape tinted by the range color and black day text. createDrawable builds the checked-only state
 * drawable that getDrawable returns, and shouldDecorate picks the days.
 */
package com.belrazo.mepsdk.widget.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.style.ForegroundColorSpan;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class LeftEdgeDecorator extends BaseDayDecorator {
    public LeftEdgeDecorator(Context context, List<CalendarDay> list, int color) {
        super(context, list, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day_left_edge);
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        stateDrawable = new StateListDrawable();
        // Checked must come first: a StateListDrawable takes the first entry that matches, and the
        // empty set on the next line matches every state, so swapping them would hide the shape.
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateDrawable.addState(new int[]{}, createColorDrawable(Color.TRANSPARENT));

        return layerDrawable;
    }

    /**
     * Get the selected {@link Drawable}.
     *
     * @return Drawable to use as the selection indicator
     */
    @Override
    Drawable getDrawable() {
        return stateDrawable;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int size = dates.size();
        // A list of two or fewer dates has no middle, so it decorates nothing. For example, with
        // dates Fri to Tue the Sunday between them is decorated, but a Sunday that is the first or
        // last entry is skipped.
        if (size > 2 && !day.equals(dates.get(0)) && !day.equals(dates.get(size - 1))) {
            if (dates.contains(day)) {
                return (day.getCalendar().get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY);
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        super.decorate(view);
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }
}
