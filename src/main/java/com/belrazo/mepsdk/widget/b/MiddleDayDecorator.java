/*
 * Marks the weekdays inside a date range, except its first and last dates and any Saturday or
 * Sunday, with a middle-day range shape tinted by the range color and black day text.
 * createDrawable builds the checked-only state drawable that getDrawable returns, and
 * shouldDecorate picks the days.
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

public class MiddleDayDecorator extends BaseDayDecorator {
    public MiddleDayDecorator(Context context, List<CalendarDay> list, int color) {
        super(context, list, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.mxdatepicker_middle_day);
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        // Keeps the range color's red, green and blue but sets alpha to 0x1A, which is 26 of 255
        // or about 10% opacity, so the band stays faint behind the text.
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        stateDrawable = new StateListDrawable();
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
        if (size > 2 && !day.equals(dates.get(0)) && !day.equals(dates.get(size - 1))) {
            if (dates.contains(day)) {
                int dayOfWeek = day.getCalendar().get(java.util.Calendar.DAY_OF_WEEK);
                // Saturdays and Sundays are the days that RightEdgeDecorator and LeftEdgeDecorator
                // select. For example, with dates Thu to Tue, only Fri and Mon return true: Thu
                // and Tue are the ends, and Sat and Sun are the weekend.
                return (dayOfWeek != java.util.Calendar.SATURDAY && dayOfWeek != java.util.Calendar.SUNDAY);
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
