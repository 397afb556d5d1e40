/*
 * Lists the user's meets grouped by day and turns taps on them into meet actions. A one-time
 * retrieveBinders load and the interactor's later create, update and delete pushes all feed the
 * binders map, and each change rebuilds the whole list through showMeets. Row taps reach onClick
 * through the view's tag: a bare SessionBinder opens the meet's details, and a
 * MeetViewHolder.MeetActionTag runs one action chosen by its code. The details screen returns
 * through onActivityResult, which goes down the same start and join paths as the row buttons.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.util.DateKeyUtils;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ScheduleItem;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.MeetUtils;
import com.belrazo.mepsdk.internal.JoinMeetTask;
import com.belrazo.mepsdk.internal.StartMeetTask;
import com.belrazo.mepsdk.meetdetails.MeetingRecordsFragment;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The meetings tab: a calendar to pick a day (new meets are scheduled on it) and the user's meets
 * under their days, kept up to date by the binder list's pushes. A meet opens its details
 * (request 133), whose join or start comes back here; an invitation is accepted or declined in
 * its row.
 */
public class MeetingsFragment extends Fragment implements View.OnClickListener,
        InteractorFactory.UserBindersInteractor.Listener {

    private static final String TAG = "MeetingsFragment";

    /**
     * Starts at the moment the fragment is created, and only the calendar's date changes move it.
     */
    private final Calendar selected = Calendar.getInstance();
    private final InteractorFactory.UserBindersInteractor interactor =
            InteractorFactory.getInstance().makeUserBindersInteractor();
    /** The user's binders by binder id; the meets among them are listed. */
    private final Map<String, UserBinder> binders = new LinkedHashMap<>();
    private MeetListAdapter adapter;
    private View emptyView;

    /**
     * Creates the adapter that showMeets depends on. The listener is registered before the first
     * load, so pushes that arrive during the load already reach this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_meetings, container, false);
        CalendarView calendar = view.findViewById(R.id.meetings_calendar);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView v, int year, int month, int dayOfMonth) {
                // set(year, month, day) leaves the hour and minute alone, so getSelectedDate keeps
                // the clock time from when the fragment was created.
                selected.set(year, month, dayOfMonth);
            }
        });
        emptyView = view.findViewById(R.id.meetings_empty);
        RecyclerView list = view.findViewById(R.id.meetings_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MeetListAdapter(getContext(), this);
        list.setAdapter(adapter);

        interactor.setListener(this);
        interactor.retrieveBinders(false, new BaseApi.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                // Clears the map before refilling it so that binders missing from a fresh load do
                // not linger. The list is then rebuilt through the same path the pushes use.
                binders.clear();
                onBindersCreated(new ArrayList<>(result));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "retrieveBinders: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the interactor's pushes, which would otherwise keep calling showMeets after the
        // view is gone.
        interactor.cleanup();
    }

    /**
     * Gives the day picked on the calendar, for scheduling a new meet.
     */
    public Date getSelectedDate() {
        return selected.getTime();
    }

    @Override
    public void onBindersCreated(List<UserBinder> list) {
        // put replaces an entry with the same binder id and keeps its place in the LinkedHashMap,
        // so updates reuse this path without making duplicates.
        for (UserBinder b : list) {
            binders.put(b.getBinderId(), b);
        }
        showMeets();
    }

    @Override
    public void onBindersUpdated(List<UserBinder> list) {
        // An update stores the new binders over the old ones by binder id, the same way a create
        // does.
        onBindersCreated(list);
    }

    @Override
    public void onBindersDeleted(List<UserBinder> list) {
        for (UserBinder b : list) {
            // Removal is by binder id, so an ID that is not in the map is ignored.
            binders.remove(b.getBinderId());
        }
        showMeets();
    }

    /** The meets, each under the header row of the day it starts on, in time order. */
    private void showMeets() {
        // Pushes can arrive before onCreateView has built the adapter. In that case the map still
        // takes the change and the list is built later.
        if (adapter == null) {
            return;
        }
        List<ScheduleItem> items = new ArrayList<>();
        Set<String> days = new HashSet<>();
        for (UserBinder b : binders.values()) {
            // Other binders stay in the map but are not listed.
            if (!b.isMeet()) {
                continue;
            }
            // Meets are session binders: the list and the details read their times and status.
            SessionBinder meet = new SessionBinder();
            // The meet gets the binder id as its id, which lets onClick find the UserBinder again
            // with binders.get(meet.getId()).
            meet.setObjectId(b.getObjectId());
            meet.setId(b.getBinderId());
            // The start time is reduced to a day key, and parsing that key back gives the Date of
            // the day. Meets that start on the same day share a key.
            String key = DateKeyUtils.format(FeatureFlags.getStartTimeMillis(meet));
            Date day = DateKeyUtils.parse(key);
            // The days set adds a header only for the first meet seen on each day. Two meets on
            // one day give one header row and two meet rows.
            if (days.add(key)) {
                // A null meet marks the day's header row.
                items.add(new ScheduleItem(day, key, null));
            }
            // A meet row carries the same day and key as its header.
            items.add(new ScheduleItem(day, key, meet));
        }
        adapter.setItems(items);
        // Items are added in map order, so the adapter's sort is what puts each header and its
        // meets in time order.
        adapter.sortItems();
        // The empty view shows when no binder is a meet, and so no header rows are made either.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A bare SessionBinder tag opens the meet's details. The result comes back to
        // onActivityResult with request 133.
        if (tag instanceof SessionBinder) {
            MeetUtils.startMeetFromCalendar(getActivity(), this, (SessionBinder) tag);
        } else if (tag instanceof MeetViewHolder.MeetActionTag) {
            MeetViewHolder.MeetActionTag action = (MeetViewHolder.MeetActionTag) tag;
            // The play views open the recordings whatever the action code is, so this check has to
            // come before the action codes are tested.
            if (v.getId() == R.id.iv_play || v.getId() == R.id.tv_play) {
                openRecordings(action.meet);
            } else if (action.action == 0) {
                startMeet(action.meet);
            } else if (action.action == 1) {
                new JoinMeetTask(getActivity(), action.meet).execute();
            } else if (action.action == 2) {
                FloatingMeetManager.getInstance().expand();
            } else if (action.action == 3) {
                // The interactor needs the UserBinder and not the SessionBinder copy, so the
                // binder is looked up by the id that showMeets set.
                interactor.acceptInvitation(binders.get(action.meet.getId()), logged("acceptInvitation"));
            } else if (action.action == 4) {
                interactor.declineInvitation(binders.get(action.meet.getId()), logged("declineInvitation"));
            }
        }
    }

    /** The list's push shows the outcome; a failure is logged. */
    private BaseApi.Callback<Void> logged(final String what) {
        return new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "{}: done", what);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "{}: errorCode={}, errorMessage={}", what, errorCode, errorMessage);
            }
        };
    }

    private void openRecordings(Binder3 meet) {
        BinderVoMapper vo = new BinderVoMapper();
        vo.setBinder(meet);
        Bundle bundle = new Bundle();
        // The recordings screen reads its meet from the "UserBinderVO" argument as a parceled
        // BinderVoMapper.
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        ToastUtils.startFragment(getActivity(), MXStackActivity.class,
                MeetingRecordsFragment.class.getName(), bundle, MeetingRecordsFragment.FRAGMENT_TAG);
    }

    /** Not during a system phone call, which holds the microphone. */
    private void startMeet(Binder3 meet) {
        // The check uses the app's current context rather than the fragment's, and the alert is
        // shown in that same context.
        if (MimeTypes.isInPhoneCall(AppEnvironment.getCurrentContext())) {
            MXAlertDialog.showAlert(AppEnvironment.getCurrentContext(),
                    AppEnvironment.getString(R.string.Unable_to_access_microphone), null);
        } else {
            new StartMeetTask(getActivity(), meet).execute();
        }
    }

    /** The details' join or start (request 133), as the dashboard handles it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored once super has handled them.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            boolean join = data.getBooleanExtra("join_meer_flag", false);
            // The user is already in a meet, so only the error is shown and neither a start nor a
            // join runs.
            if (MeetSessionManager.isInMeet()) {
                MeetUtils.showMeetError(join);
                return;
            }
            // The details screen sends the meet back as a parceled BinderVoMapper. If it is
            // missing, nothing runs.
            BinderVoMapper mapper = (BinderVoMapper) Parcels.unwrap(data.getExtras().getParcelable("arg_meet_from_calendar"));
            if (mapper == null) {
                return;
            }
            Binder3 meet = mapper.getBinder();
            if (!join) {
                startMeet(meet);
            } else if (meet.isUCMeet()) {
                startMeet(meet);
            } else {
                new JoinMeetTask(getActivity(), meet).execute();
            }
        }
    }
}
