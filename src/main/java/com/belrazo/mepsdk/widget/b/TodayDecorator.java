/*
 * Draws the today marker on the current date only when that date is not one of the listed dates,
 * so listed dates keep their range shapes. decorate sets todayDrawable directly, and the two base
 * drawable hooks return null.
 */
package com.belrazo.mepsdk.widget.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class TodayDecorator extends BaseDayDecorator {
    /**
     * Captured once when the object is created, so an instance kept past midnight keeps comparing
     * against the earlier day.
     */
    private CalendarDay todayDate = CalendarDay.today();

    private LayerDrawable todayDrawable;

    public TodayDecorator(Context context, List<CalendarDay> list) {
        super(context, list);

        todayDrawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.mxdatepicker_today);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return todayDate != null && todayDate.equals(day) && !dates.contains(todayDate);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(todayDrawable);
    }

    @Override
    Drawable getDrawable() {
        return null;
    }

    @Override
    Drawable createDrawable(Context context) {
        return null;
    }
}
