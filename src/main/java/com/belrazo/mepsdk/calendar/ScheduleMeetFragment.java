/*
 * Fills out and submits a meet schedule form. The date and time pickers write into the start and
 * end Calendars, and showTimes shows their values in the four text fields. save gathers the fields
 * into a MeetInfo and sends it to the presenter: schedule when creating a meet, update when
 * editing one. The presenter reports back through the MeetScheduleView methods: showMeetInfo fills
 * the form for an edit, onScheduleCompleted marks a success and onClose ends the screen.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Schedules a meet on the day of "schedule_time" (ms) when given, otherwise today: topic, agenda,
 * start and end, time zone, password, calendar sync and the invitees picked in InviteActivity.
 * Opened with "binder_id" it edits that meet instead. The presenter is created in onCreate,
 * attached in onViewCreated, detached in onDestroyView and cleaned up in onDestroy.
 */
public class ScheduleMeetFragment extends BaseFragment implements MeetScheduleView,
        ContactListView.ContactListListener, View.OnClickListener {

    public static final String TAG = "ScheduleMeetFragment";

    /**
     * Every time zone ID the platform knows. The spinner shows them in this order, so a spinner
     * position is also an index into this list.
     */
    private final List<String> zoneIds = Arrays.asList(TimeZone.getAvailableIDs());
    /**
     * Both start out at the moment the fragment is created. Only the pickers and showMeetInfo
     * change them, and save reads them.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private SchedulePresenterContract presenter;
    private ContactListView memberList;
    /** The meet being edited; null while a new one is scheduled. */
    private String binderId;
    private TextView hostText;
    private EditText topicField;
    private EditText agendaField;
    private EditText passwordField;
    private TextView startDateText;
    private TextView startTimeText;
    private TextView endDateText;
    private TextView endTimeText;
    private Spinner timeZoneSpinner;
    private CheckBox calendarSyncBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty bundle stands in for missing arguments, so a missing "binder_id" means a new
        // meet and a missing "schedule_time" means now.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        binderId = args.getString("binder_id");
        memberList = new ContactListView(getActivity(), 0, false, this);
        presenter = new MeetSchedulePresenter();
        // Runs before any view exists. The presenter gets its view only later, in onViewCreated.
        presenter.initialize(args.getLong("schedule_time", System.currentTimeMillis()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostText = (TextView) view.findViewById(R.id.tv_meet_host);
        topicField = (EditText) view.findViewById(R.id.et_meet_topic);
        agendaField = (EditText) view.findViewById(R.id.et_meet_agenda);
        passwordField = (EditText) view.findViewById(R.id.et_meet_password);
        startDateText = (TextView) view.findViewById(R.id.tv_start_date);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
        endDateText = (TextView) view.findViewById(R.id.tv_end_date);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        calendarSyncBox = (CheckBox) view.findViewById(R.id.cb_calendar_sync);
        timeZoneSpinner = (Spinner) view.findViewById(R.id.sp_time_zone);
        // The spinner starts at the first zone ID. A different zone is selected only when
        // showMeetInfo finds the meet's zone in the list.
        timeZoneSpinner.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, zoneIds));
        for (View field : new View[]{startDateText, startTimeText, endDateText, endTimeText}) {
            field.setOnClickListener(this);
        }
        Button scheduleButton = (Button) view.findViewById(R.id.btn_schedule);
        scheduleButton.setOnClickListener(this);
        // Whether scheduling is allowed is read once, when the view is built. It is not checked
        // again later.
        scheduleButton.setEnabled(presenter.isScheduleAllowed());

        // Invitees can be edited only for a new meet. When editing, the member list gets no
        // container and save does not read it.
        if (binderId == null) {
            // Invitees: the "add" row opens the picker (onItemClick).
            memberList.setContainer((LinearLayout) view.findViewById(R.id.layout_members));
            memberList.setContacts(new ArrayList<ContactInfo>(), true);
        } else {
            scheduleButton.setText(R.string.Save);
        }
        // The view is attached before loadMeet, so the loaded meet can be shown through
        // showMeetInfo on this fragment.
        presenter.attachView(this);
        if (binderId != null) {
            presenter.loadMeet(binderId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching on every view teardown keeps the presenter from calling into destroyed
        // widgets. The presenter itself lives until onDestroy.
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_schedule) {
            save();
        } else if (id == R.id.tv_start_date) {
            pickDate(start);
        } else if (id == R.id.tv_start_time) {
            pickTime(start);
        } else if (id == R.id.tv_end_date) {
            pickDate(end);
        } else if (id == R.id.tv_end_time) {
            pickTime(end);
        }
    }

    private void save() {
        MeetInfo info = new MeetInfo();
        // Only the topic is trimmed. The agenda and password are sent exactly as typed.
        info.setTopic(topicField.getText().toString().trim());
        info.setAgenda(agendaField.getText().toString());
        info.setPassword(passwordField.getText().toString());
        info.setStartTime(start.getTime());
        info.setEndTime(end.getTime());
        // The spinner's item is a String because its adapter is built from zoneIds.
        info.setTimeZoneId((String) timeZoneSpinner.getSelectedItem());
        info.setAllowCalendarSync(calendarSyncBox.isChecked());
        if (binderId == null) {
            // A new meet sends the picked invitees and passes null for the binder and its members.
            presenter.schedule(info, memberList.getContacts(), null, null);
        } else {
            presenter.update(info);
        }
    }

    private void pickDate(final Calendar time) {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Changes only the date, and keeps the time picked earlier.
                time.set(year, month, dayOfMonth);
                showTimes();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar time) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Changes only the hour and minute. The date and the seconds stay as they were.
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                showTimes();
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
    }

    private void showTimes() {
        // Uses the device's date and time formats, so the same Calendar can show as 14:30 or 2:30
        // PM.
        java.text.DateFormat date = DateFormat.getMediumDateFormat(getActivity());
        java.text.DateFormat clock = DateFormat.getTimeFormat(getActivity());
        startDateText.setText(date.format(start.getTime()));
        startTimeText.setText(clock.format(start.getTime()));
        endDateText.setText(date.format(end.getTime()));
        endTimeText.setText(clock.format(end.getTime()));
    }

    @Override
    public void showMeetInfo(MeetInfo meetInfo, String owner) {
        hostText.setText(getString(R.string.Hosted_by, owner));
        topicField.setText(meetInfo.getTopic());
        agendaField.setText(meetInfo.getAgenda());
        calendarSyncBox.setChecked(meetInfo.isAllowCalendarSync());
        // A meet with no zone falls back to the device zone. If the ID is not in zoneIds, indexOf
        // returns -1 and the spinner keeps its current item.
        int zone = zoneIds.indexOf(meetInfo.getTimeZoneId() != null ? meetInfo.getTimeZoneId() : TimeZone.getDefault().getID());
        if (zone >= 0) {
            timeZoneSpinner.setSelection(zone);
        }
        // Overwrites the start and end in full, so later picker edits begin from the loaded meet's
        // times.
        start.setTime(meetInfo.getStartTime());
        end.setTime(meetInfo.getEndTime());
        showTimes();
    }

    @Override
    public void onItemClick(View v) {
        // Request code 100 must match the case handled in onActivityResult.
        startActivityForResult(InviteActivity.createIntent(getActivity(), memberList.getContacts(), true), 100);
    }

    @Override
    public void onContactRemoved(ContactInfo contact) {
        // The list drops the contact itself; the invitees are read from it when scheduling.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the invite picker opened in onItemClick. Every other request goes to
        // BaseFragment.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker result replaces the whole list, then presence is queried again.
                ArrayList<ContactInfo> contactInfos = data.getParcelableArrayListExtra("contacts");
                if (contactInfos != null) {
                    memberList.setContacts(contactInfos, true);
                    // Asks for presence again because the invitees may be new. The answer comes
                    // back through showPresence.
                    presenter.queryPresence(memberList.getContacts());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateContacts(List<ContactInfo> updatedContacts) {
        // The contact objects are updated in place elsewhere, so redrawing the list is enough. The
        // given list is not read.
        memberList.refresh();
    }

    @Override
    public void showPresence(List<ContactInfo> updatedContacts) {
        memberList.refresh();
    }

    @Override
    public void onScheduleCompleted() {
        // Only marks the result for the caller. The screen is closed by onClose.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void showError(int errorCode, String s) {
        // The alert shows the message alone and ignores the error code.
        MXAlertDialog.showAlert(getActivity(), s, null);
    }

    @Override
    public void onClose() {
        // The soft keyboard is hidden before finishing, and nothing runs if the fragment is no
        // longer attached.
        if (getActivity() != null) {
            ToastUtils.hideSoftKeyboard(getActivity(), topicField);
            getActivity().finish();
        }
    }
}
