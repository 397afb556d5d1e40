package com.belrazo.mepsdk.widget.b;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

/**
 * Marks only the first entry of dates. Which drawable it uses depends on the inherited selected
 * flag.
 */
public class StartDayDecorator extends BaseDayDecorator {
    private LayerDrawable selectedDayDrawable;

    public StartDayDecorator(Context context, List<CalendarDay> list, int color) {
        super(context, list, color);
    }

    @Override
    Drawable createDrawable(Context context) {
        layerDrawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.mxdatepicker_start_day);
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background_dateShapeItem);
        // The resource must contain both layer ids. A missing one yields null here and setColor
        // then throws.
        GradientDrawable forground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.forground_dateShapeItem);
        // The background gets the 0x1A (about 10%) tint, while the forground layer gets the full
        // color.
        background.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
        forground.setColor(color);

        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateDrawable.addState(new int[]{}, createColorDrawable(Color.TRANSPARENT));

        // mutate() keeps setColor from changing other drawables loaded from the same resource.
        selectedDayDrawable = (LayerDrawable) android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.mxdatepicker_selected_day).mutate();
        // Only layer 0 is recolored.
        GradientDrawable selectedProgress = (GradientDrawable) selectedDayDrawable.getDrawable(0);
        selectedProgress.setColor(color);

        return layerDrawable;
    }

    /**
     * Get the selected {@link Drawable}.
     *
     * @return Drawable to use as the selection indicator
     */
    @Override
    Drawable getDrawable() {
        // selected true gives the checked-state drawable. Otherwise selectedDayDrawable is used.
        if (selected) return stateDrawable;
        else return selectedDayDrawable;
    }

    /**
     * Called on the decorator when a date is selected.  Useful if the decorator needs to
     * modify internal state about selected dates.
     *
     * @param widget   date picker that triggered the change
     * @param date     Date selected
     * @param selected true if date is now selected, false otherwise
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // date may be null, hence the guarded toString.
        Log.d("SelectedDayDecorator", "onDateSelected(), date: " + (date != null ? date.toString() : "null") + ", selected: " + selected);
        super.onDateSelected(widget, date, selected);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // An empty list never matches. A single-date list still marks that date.
        return dates.size() > 0 && day.equals(dates.get(0));
    }
}
