/*
 * Builds the participant list in code as a vertical LinearLayout inside a ScrollView. It refills
 * the list from MeetSessionManager's rosters when the view is created and on each RosterEvent. It
 * listens for events only between onCreateView and onDestroyView.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.SessionRoster;

import org.greenrobot.eventbus.Subscribe;

/**
 * The list of the live meet's participants, opened in its own screen: each one's name and whether
 * the person has joined or is invited, kept up to date with the roster.
 */
public class ParticipantsFragment extends Fragment {

    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Filled before registering, so the list shows the current roster even if no event ever
        // arrives.
        showRoster();
        MeetEvents.register(this);
        return scroll;
    }

    @Override
    public void onDestroyView() {
        MeetEvents.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onRosterEvent(MeetEvents.RosterEvent event) {
        // Any roster event rebuilds the whole list; the event's contents are not read.
        showRoster();
    }

    private void showRoster() {
        list.removeAllViews();
        for (SessionRoster roster : MeetSessionManager.getInstance().getRosters()) {
            // Every roster from the manager is expected to be a RoomUser; the cast depends on it.
            RoomUser user = (RoomUser) roster;
            String name = user.getName();
            // Any status other than JOINED shows as Invited.
            int state = user.getStatus() == RoomUser.Status.JOINED ? R.string.Joined : R.string.Invited;
            TextView row = new TextView(getContext());
            row.setPadding(32, 24, 32, 24);
            // A participant with an empty or missing name is shown by user id instead.
            row.setText(getString(R.string.Participant_row, TextUtils.isEmpty(name) ? user.getUserId() : name,
                    getString(state)));
            list.addView(row);
        }
    }
}
