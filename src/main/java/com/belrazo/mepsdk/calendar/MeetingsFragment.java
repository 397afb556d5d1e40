package com.belrazo.mepsdk.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The meetings tab: a calendar to pick a day (new meets are scheduled on it); the day's meets show
 * their empty state until the meet list is served.
 */
public class MeetingsFragment extends Fragment {

    private final Calendar selected = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_meetings, container, false);
        CalendarView calendar = view.findViewById(R.id.meetings_calendar);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView v, int year, int month, int dayOfMonth) {
                selected.set(year, month, dayOfMonth);
            }
        });
        return view;
    }

    public Date getSelectedDate() {
        return selected.getTime();
    }
}
