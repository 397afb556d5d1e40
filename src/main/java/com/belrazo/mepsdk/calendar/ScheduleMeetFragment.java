package com.belrazo.mepsdk.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.Date;

/**
 * Schedules a meet; starts at "schedule_time" (ms) when given, otherwise now.
 */
public class ScheduleMeetFragment extends Fragment {

    public static final String TAG = "ScheduleMeetFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_schedule_meet, container, false);
        long time = getArguments() != null ? getArguments().getLong("schedule_time", System.currentTimeMillis())
                : System.currentTimeMillis();
        TextView date = view.findViewById(R.id.schedule_meet_date);
        date.setText(DateFormat.getDateFormat(view.getContext()).format(new Date(time)));
        return view;
    }
}
