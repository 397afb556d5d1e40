/*
 * Binds one meet row of the schedule list: text colours by meet state, a start time with an end
 * time or duration, topic, host, an action button picked from the meet's state, a recording marker
 * and up to three overlapping attendee avatars. One click listener serves the row and all its
 * controls. The row carries the meet itself as its tag, while the play controls and buttons carry
 * a MeetActionTag, so the listener can tell the targets apart. Holders are recycled, so bind
 * resets every visibility, listener and tag on each call.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.meet.MeetUtils;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.TimeFormatUtils;
import com.belrazo.binder.ui.vo.ScheduleItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetViewHolder extends RecyclerView.ViewHolder {

    public TextView startTimeText;
    public TextView endTimeText;
    public TextView topicText;
    public TextView hostText;
    public TextView membersCountText;
    public TextView playText;
    public ImageView playIcon;
    public FrameLayout avatarLayout;
    public LinearLayout recordingLayout;
    public Button actionButton;
    public Button rejectButton;
    public View dividerLine;
    public View rootView;
    private final View.OnClickListener clickListener;
    public Context context;
    /**
     * Position of the next avatar, reset by bindAvatars and advanced by addAvatar; it sets both
     * the child index and the left offset.
     */
    private int avatarCount = 0;

    public MeetViewHolder(Context context, View v, View.OnClickListener clickListener) {
        super(v);
        this.context = context;
        this.rootView = v;
        this.clickListener = clickListener;
        startTimeText = (TextView) v.findViewById(R.id.tv_start_time);
        endTimeText = (TextView) v.findViewById(R.id.tv_end_time);
        topicText = (TextView) v.findViewById(R.id.tv_meet_topic);
        hostText = (TextView) v.findViewById(R.id.tv_meet_host);
        membersCountText = (TextView) v.findViewById(R.id.tv_meet_members_count);
        playText = (TextView) v.findViewById(R.id.tv_play);
        playIcon = (ImageView) v.findViewById(R.id.iv_play);
        avatarLayout = (FrameLayout) v.findViewById(R.id.layout_avatar);
        recordingLayout = (LinearLayout) v.findViewById(R.id.layout_meet_recording);
        actionButton = (Button) v.findViewById(R.id.btn_action);
        rejectButton = (Button) v.findViewById(R.id.btn_reject);
        dividerLine = v.findViewById(R.id.view_divide_line);
    }

    public void bind(Object o) {
        // Expects a ScheduleItem; any other object throws ClassCastException. A row without a meet
        // is hidden.
        ScheduleItem item = (ScheduleItem) o;
        final Binder3 meet = item.getMeet();

        if (meet == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);

        long startTime = FeatureFlags.getStartTime(meet);
        long endTime = FeatureFlags.getEndTime(meet);

        // Ended and running meets use the normal colours and the theme's accent divider; all
        // others are drawn in the disabled colour.
        if (meet.isEnded() || FeatureFlags.isRunning(meet)) {
            startTimeText.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            endTimeText.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            topicText.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            hostText.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
            membersCountText.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            dividerLine.setBackgroundColor(ThemeManager.getInstance().getAccentColor());
        } else {
            startTimeText.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            endTimeText.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            topicText.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            hostText.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            membersCountText.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            dividerLine.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
        }

        String durationOrEndTime;
        // Ended, running or non-spanned meets show the end time after a dash. Otherwise both times
        // switch to the raw values, and the second field shows a duration cut to whole seconds: a
        // raw start of 1500 ms and end of 3700 ms give (3 - 1) * 1000 = 2000 ms. That raw start is
        // also what the start field then shows.
        if (meet.isEnded() || FeatureFlags.isRunning(meet) || !meet.isTimeSpanned()) {
            durationOrEndTime = "-" + DateUtils.formatDateTime(context, endTime, 65);
        } else {
            startTime = FeatureFlags.getRawStartTime(meet);
            endTime = FeatureFlags.getRawEndTime(meet);
            long duration = (endTime / 1000 - startTime / 1000) * 1000;
            durationOrEndTime = TimeFormatUtils.formatDuration(context, duration);
        }

        topicText.setText(meet.getName());

        BinderMember owner = meet.getOwner();

        // An owner with an empty id is shown as the Deleted_User string; the owner itself must be
        // non-null.
        final String ownerName = TextUtils.isEmpty(owner.getId()) ?
                context.getResources().getString(R.string.Deleted_User)
                : DisplayNameUtils.getDisplayName(owner);

        hostText.setText(context.getResources().getString(R.string.Hosted_by, ownerName));

        startTimeText.setText(DateUtils.formatDateTime(context, startTime, 65));
        endTimeText.setText(durationOrEndTime);

        rootView.setOnClickListener(clickListener);
        rootView.setTag(meet);
        // Both buttons are hidden first, so a recycled row does not keep an earlier meet's
        // buttons; the branches below show them again.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);
        rejectButton.setVisibility(View.GONE);
        rejectButton.setOnClickListener(clickListener);
        playIcon.setOnClickListener(clickListener);
        playText.setOnClickListener(clickListener);


        // The play tag carries only the meet; its action field is not set.
        MeetActionTag tag = new MeetActionTag();
        tag.meet = meet;

        playIcon.setTag(tag);
        playText.setTag(tag);
        playText.setText(context.getString(R.string.Play).toUpperCase());

        // Only one branch applies, checked in order: join or return, then start, then accept and
        // decline for a pending meet.
        if (FeatureFlags.canJoin(meet, true)) {
            actionButton.setVisibility(View.VISIBLE);
            MeetActionTag tag1 = new MeetActionTag();
            tag1.meet = meet;
            actionButton.setTag(tag1);
            // When MeetUtils.isSameMeet matches the meet's session key, the button reads Return
            // with action 2; otherwise it reads Join with action 1.
            if (MeetUtils.isSameMeet(meet.getSessionKey())) {
                tag1.action = 2;
                actionButton.setText(R.string.RETURN);
            } else {
                tag1.action = 1;
                actionButton.setText(R.string.Join);
            }
        } else if (FeatureFlags.canStart(meet)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Start);
            MeetActionTag tag1 = new MeetActionTag();
            tag1.action = 0;
            tag1.meet = meet;
            actionButton.setTag(tag1);
        } else if (meet.isPending()) {
            // An invitation the user has not answered: Accept and Decline.
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Accept);
            MeetActionTag accept = new MeetActionTag();
            accept.action = 3;
            accept.meet = meet;
            actionButton.setTag(accept);
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setText(R.string.Decline);
            MeetActionTag decline = new MeetActionTag();
            decline.action = 4;
            decline.meet = meet;
            rejectButton.setTag(decline);
        }

        if (meet.getRecording() != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        } else {
            recordingLayout.setVisibility(View.GONE);
        }
        // Attendee avatars
        bindAvatars(meet);
    }

    private void bindAvatars(Binder3 meet) {
        avatarCount = 0;
        // More than three members show a plus count of the rest and only three avatars: 5 members
        // show +2. A member list shorter than the count yields fewer avatars.
        int realCount = meet.getMemberCount();
        int showCount = realCount;
        if (realCount > 3) {
            membersCountText.setText(AppEnvironment.getString(R.string.plus_x, realCount - 3));
            membersCountText.setVisibility(View.VISIBLE);
            showCount = 3;
        } else {
            membersCountText.setVisibility(View.GONE);
        }


        // Clear previous views
        avatarLayout.removeAllViews();
        List<BinderMember> members = meet.getMembers();
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < showCount; i++) {
                if (i < members.size()) {
                    addAvatar(members.get(i));
                }

            }
        }
    }

    private void addAvatar(BinderMember member) {
        if (member == null) {
            return;
        }
        Context context = avatarLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        MXAvatarImageView avatar = new MXAvatarImageView(context);
        // Each avatar is 25 dp square and shifted by 60% of that per earlier avatar, so neighbours
        // overlap by 40%. At density 2 they are 50 px wide at offsets 0, 30 and 60.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(density * 25), (int)(density * 25));
        layoutParams.leftMargin = (int)(avatarCount * 25 * density * 0.6);
        avatar.setLayoutParams(layoutParams);
        String url = null;
        if (member != null) {
            url = member.getPicture2x();
        }

        avatar.setBorder(2, Color.WHITE);

        // Team and group members get the fixed team drawable instead of a picture.
        if (member.isTeam() || member.isGroup()) {
            avatar.setImageResource(R.drawable.mx_team_avatar);
        } else {
            avatar.setAvatar(url, DisplayNameUtils.getDisplayName(member));
        }
        avatar.setIndicatorVisible(false);
        // Adding at index avatarCount draws each later avatar above the earlier ones.
        avatarLayout.addView(avatar, avatarCount++);
    }

    /**
     * action is 0 for Start, 1 for Join, 2 for Return, 3 for Accept and 4 for Decline, as set in
     * bind.
     */
    public static class MeetActionTag {
        public int action;
        public Binder3 meet;
    }
}
