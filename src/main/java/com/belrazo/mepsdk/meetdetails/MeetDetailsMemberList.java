/*
 * Binds a meet binder to the details layout. setUserBinder fills the topic, the key and the Start,
 * Edit and Delete buttons; setMembers and removeMember keep a member list and rebuild its rows;
 * setRecordings fills or extends the recording rows. Every button and the key share one click
 * handler, which forwards by view id to the MemberListener. This class holds view state only and
 * leaves all actions to the listener. Member rows are redrawn from the kept list each time, while
 * recording rows are only added or cleared.
 */
package com.belrazo.mepsdk.meetdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Recording;
import com.belrazo.binder.ui.flow.FlowDetails;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The details part of the meet details screen (layout_meet_details): the meet's topic and key,
 * its buttons, members and recordings. Taps go to the MemberListener; a long press on a recording
 * asks to share it and opens the screen's context menu.
 */
public class MeetDetailsMemberList implements FlowDetails, View.OnClickListener {

    /** What the user asks for on the meet details. */
    public interface MemberListener {
        void openParticipantsList();

        void onInviteOwner();

        /** The "Start" button. */
        void onLeaveClicked();

        void onEditClicked();

        void openMeetingRecords();

        /**
         * Called by the Join button, which showMeet never hides.
         */
        void joinMeeting();

        /** The "Delete" button. */
        void onStartClicked();

        /**
         * Called by a tap on the key text; the view's tag holds the session key.
         */
        void onTagClicked(View v);

        /**
         * Called by a tap on a recording row.
         */
        void onPlayRecording(View v, Recording recording);

        /**
         * Called by a long press on a recording row, with that recording's id; the row's context
         * menu opens afterwards.
         */
        void onShareRequest(View v, String id);
    }

    private final Context context;
    private final View view;
    private final MemberListener listener;
    private final View.OnCreateContextMenuListener menuListener;
    private final TextView topicText;
    private final TextView keyText;
    private final LinearLayout membersLayout;
    private final LinearLayout recordingsLayout;
    /**
     * A copy of the list last set. removeMember edits it and showMembers draws from it.
     */
    private final List<BinderMember> members = new ArrayList<>();
    /**
     * Null until setUserBinder is called; showMeet draws nothing before that.
     */
    private Binder3 binder;

    /**
     * v must contain every id looked up here. Each button and the key use this object as their
     * click handler.
     */
    public MeetDetailsMemberList(Context context, View v, MemberListener listener,
                                 View.OnCreateContextMenuListener menuListener) {
        this.context = context;
        this.view = v;
        this.listener = listener;
        this.menuListener = menuListener;
        topicText = v.findViewById(R.id.tv_meet_topic);
        keyText = v.findViewById(R.id.tv_meet_key);
        keyText.setOnClickListener(this);
        membersLayout = v.findViewById(R.id.layout_meet_members);
        recordingsLayout = v.findViewById(R.id.layout_meet_recordings);
        v.findViewById(R.id.btn_meet_join).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_start).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_edit).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_delete).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_invite_owner).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_participants).setOnClickListener(this);
        v.findViewById(R.id.btn_meet_recordings).setOnClickListener(this);
    }

    @Override
    public View getView() {
        return view;
    }

    public void setUserBinder(Binder3 binder) {
        this.binder = binder;
        // Only the topic, key and buttons refresh; the member rows keep what setMembers last set.
        showMeet();
    }

    /** The meet's topic and key as the store holds them now (they come with the loaded binder). */
    private void showMeet() {
        if (binder == null) {
            return;
        }
        topicText.setText(binder.getTopic());
        keyText.setText(binder.getSessionKey());
        // The key is what a tap copies.
        keyText.setTag(binder.getSessionKey());
        // The app's rules for these actions elsewhere: Start and Edit before the host's start, Delete
        // by the host (its button warns while the meet runs).
        view.findViewById(R.id.btn_meet_start).setVisibility(FeatureFlags.canStart(binder) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_meet_edit).setVisibility(FeatureFlags.isMeetEditable(binder) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_meet_delete).setVisibility(binder.isMeetHost() ? View.VISIBLE : View.GONE);
    }

    public void setMembers(List<BinderMember> list) {
        // A null list leaves the members empty.
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        showMembers();
    }

    public void removeMember(BinderMember member) {
        // Walks backwards so that a removal doesn't shift the indexes still to visit. Every entry
        // with the same non-null id goes: ids [a, b, a] minus a leave [b]. Entries with a null id
        // are never removed.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getId() != null && members.get(i).getId().equals(member.getId())) {
                members.remove(i);
            }
        }
        showMembers();
    }

    /** refresh: the list replaces the shown recordings; otherwise it is added to them. */
    public void setRecordings(List<Recording> recordings, boolean refresh) {
        if (refresh) {
            recordingsLayout.removeAllViews();
        }
        // With refresh, a null list just clears the rows; without refresh, a null list changes
        // nothing.
        if (recordings == null) {
            return;
        }
        for (final Recording recording : recordings) {
            TextView row = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, recordingsLayout, false);
            // A recording without a name shows its id.
            row.setText(recording.getName() != null ? recording.getName() : recording.getId());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayRecording(v, recording);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onShareRequest(v, recording.getId());
                    // Returning false leaves the long press unconsumed, so the row's context menu
                    // still opens after the share request.
                    return false;
                }
            });
            // Each row gets the screen's context menu listener; this is the menu a long press
            // opens.
            row.setOnCreateContextMenuListener(menuListener);
            recordingsLayout.addView(row);
        }
    }

    private void showMembers() {
        // showMeet runs first, so the topic, key and buttons follow the binder as it is now each
        // time the members change.
        showMeet();
        // The rows are rebuilt from scratch; for example, a member with no name shows its email.
        membersLayout.removeAllViews();
        for (BinderMember member : members) {
            TextView row = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, membersLayout, false);
            row.setText(member.getName() != null ? member.getName() : member.getEmail());
            membersLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // A view id not listed below falls through without a call.
        int id = v.getId();
        if (id == R.id.tv_meet_key) {
            listener.onTagClicked(v);
        } else if (id == R.id.btn_meet_join) {
            listener.joinMeeting();
        } else if (id == R.id.btn_meet_start) {
            listener.onLeaveClicked();
        } else if (id == R.id.btn_meet_edit) {
            listener.onEditClicked();
        } else if (id == R.id.btn_meet_delete) {
            listener.onStartClicked();
        } else if (id == R.id.btn_meet_invite_owner) {
            listener.onInviteOwner();
        } else if (id == R.id.btn_meet_participants) {
            listener.openParticipantsList();
        } else if (id == R.id.btn_meet_recordings) {
            listener.openMeetingRecords();
        }
    }
}
