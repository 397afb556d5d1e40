/*
 * Base for MaterialCalendarView day decorators: it keeps a non-null date list, a colour and
 * drawable fields, and in decorate it gives each decorated day the subclass's getDrawable result
 * as its selection drawable. The constructor calls createDrawable before any subclass constructor
 * body runs, so fields a subclass assigns there are not yet set. onDateSelected only records the
 * selected flag.
 */
package com.belrazo.mepsdk.widget.b;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the date-range decorators: holds the dates, the colour and the drawables that
 * a subclass builds, and hands the subclass's drawable to each decorated day.
 */
public abstract class BaseDayDecorator implements DayViewDecorator {
    protected final List<CalendarDay> dates;
    protected final int color;
    protected LayerDrawable layerDrawable;
    protected StateListDrawable stateDrawable;
    protected boolean selected;

    public BaseDayDecorator(Context context, List<CalendarDay> list, int color) {
        // A null list becomes an empty one, so subclasses can read dates without a null check.
        this.dates = list != null ? list : new ArrayList<CalendarDay>();
        this.color = color;
        // The drawable this returns is not kept here; anything it builds must be stored in the
        // drawable fields.
        createDrawable(context);
    }

    public BaseDayDecorator(Context context, List<CalendarDay> list) {
        this(context, list, 0);
    }

    /**
     * Subclasses build their drawables here; it runs once from the constructor.
     */
    abstract Drawable createDrawable(Context context);

    abstract Drawable getDrawable();

    Drawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        this.selected = selected;
    }

    @Override
    public void decorate(DayViewFacade view) {
        Drawable drawable = getDrawable();
        // A null drawable leaves the day's current selection drawable unchanged.
        if (drawable != null) {
            view.setSelectionDrawable(drawable);
        }
    }
}
