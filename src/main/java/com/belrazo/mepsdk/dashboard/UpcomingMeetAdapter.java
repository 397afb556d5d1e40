/*
 * A RecyclerView adapter that shows upcoming meets as fixed-width cards. setMeets, addMeets and
 * removeMeets always end in sortAndFilter; refreshMeets calls it only when a list is already held.
 * sortAndFilter drops meets that MeetUtils reports expired, sorts by FeatureFlags.getSortTime
 * ascending, and calls notifyDataSetChanged. onBindViewHolder formats the time range, shows either
 * a warning icon or a day-and-month badge, sizes the card from the screen width, and forwards
 * clicks to the OnMeetClickListener.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.MeetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UpcomingMeetAdapter extends RecyclerView.Adapter<UpcomingMeetAdapter.UpcomingMeetViewHolder> {

    private Context context;
    private List<Binder3> upcomingMeets;
    private OnMeetClickListener listener;
    /**
     * Orders meets by the sign of the sort-time difference. For example, 5000 versus 3000 gives 1,
     * so the meet with the earlier sort time comes first.
     */
    private Comparator<Binder3> meetComparator = new Comparator<Binder3>() {
        @Override
        public int compare(Binder3 o1, Binder3 o2) {
            long start1 = FeatureFlags.getSortTime(o1);
            long start2 = FeatureFlags.getSortTime(o2);
            if (start1 == start2) {
                return 0;
            } else if (start1 - start2 > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public UpcomingMeetAdapter(Context context, OnMeetClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * If no list is held yet, an empty one is created first, so removal and later additions have a
     * list to work on. removeAll matches meets by equals.
     */
    public void removeMeets(List<Binder3> data) {
        if (upcomingMeets == null) {
            upcomingMeets = new ArrayList<>();
        }
        upcomingMeets.removeAll(data);
        sortAndFilter();
    }

    /**
     * The caller's list object itself is kept. sortAndFilter removes from and reorders it in
     * place, so the list must be modifiable, and the caller sees those changes.
     */
    public void setMeets(List<Binder3> data) {
        upcomingMeets = data;
        sortAndFilter();
    }

    /**
     * Re-runs the expiry filter and sort on the list already held, dropping meets that have
     * expired since they were added. It does nothing when no list is held.
     */
    public void refreshMeets(List<Binder3> data) {
        if (upcomingMeets == null) {
            return;
        }
        sortAndFilter();
    }

    @Override
    public int getItemCount() {
        return upcomingMeets != null ? upcomingMeets.size() : 0;
    }

    @Override
    public void onBindViewHolder(UpcomingMeetViewHolder holder, int position) {
        Binder3 meet = upcomingMeets.get(position);
        holder.titleView.setText(meet.getName());
        long startTime = FeatureFlags.getStartTime(meet);
        long endTime = FeatureFlags.getEndTime(meet);
        // Both times are formatted as 12-hour clock times only, with no date. The day and month
        // are shown separately in the badge.
        String start = DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        String end = DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        holder.infoView.setText(AppEnvironment.getString(R.string.x_dash_x, start, end));
        // Both branches set the title color, the badge and the warning icon, because recycled
        // holders keep whatever the previous bind set. INVISIBLE keeps the badge's space in the
        // row; GONE removes the icon's space.
        if(MeetUtils.isMeetEnabled((SessionBinder) meet)){
            holder.titleView.setTextColor(AppEnvironment.getColor(R.color.mxDarkYellow));
            holder.dateLayout.setVisibility(View.INVISIBLE);
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(AppEnvironment.getColor(R.color.mxGrey90));
            holder.warningIcon.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            // %td gives a two-digit day of month and %tb an abbreviated month name in the default
            // locale. For example, a start on March 5 gives "05" and "Mar".
            holder.dateView.setText(String.format("%td", calendar));
            holder.monthView.setText(String.format("%tb", calendar));
            holder.dateLayout.getBackground().setColorFilter(ThemeManager.getInstance().getColorFilter());
        }
        // Card width is the screen width minus twice space_larger. For example, a 1080 px screen
        // with a 48 px space_larger gives 984 px, so part of the next card stays in view.
        int width = (int) (ToastUtils.getScreenSize(context).width - context.getResources().getDimensionPixelSize(R.dimen.space_larger) * 2);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last card gets a space_larger end margin and all others space_small, so the final
        // card does not touch the trailing edge.
        if (position == getItemCount() - 1) {
            layoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_larger), context.getResources().getDimensionPixelSize(R.dimen.space_small));
        } else {
            layoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_small), context.getResources().getDimensionPixelSize(R.dimen.space_small));
        }
        holder.itemView.setLayoutParams(layoutParams);
        // A new listener is attached on every bind and captures this position's meet. A recycled
        // view therefore reports the meet it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meet != null && listener != null) {
                    listener.onMeetClicked(meet);
                }
            }
        });
    }

    @Override
    public UpcomingMeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_upcoming_meet, parent, false);
        return new UpcomingMeetViewHolder(view);
    }

    /**
     * Removal goes through the iterator so the list can shrink during traversal without a
     * ConcurrentModificationException. Sorting happens after filtering, and a full
     * notifyDataSetChanged then rebinds every visible card.
     */
    public void sortAndFilter() {
        if (upcomingMeets == null) {
            return;
        }
        Iterator<Binder3> iterator = upcomingMeets.iterator();
        while (iterator.hasNext()) {
            if (MeetUtils.isMeetExpired((SessionBinder) iterator.next())) {
                iterator.remove();
            }
        }
        Collections.sort(upcomingMeets, meetComparator);

        notifyDataSetChanged();
    }

    public void addMeets(List<Binder3> meets) {
        if (upcomingMeets == null) {
            upcomingMeets = new ArrayList<>();
        }
        upcomingMeets.addAll(meets);
        sortAndFilter();
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnMeetClickListener {
        void onMeetClicked(Binder3 entity);
    }

    /**
     * A non-static inner class that caches the item's child views once, so onBindViewHolder does
     * no view lookups.
     */
    class UpcomingMeetViewHolder extends RecyclerView.ViewHolder {
        private TextView monthView;
        private TextView dateView;
        private TextView titleView;
        private TextView infoView;
        private ConstraintLayout dateLayout;
        private ImageView warningIcon;

        public UpcomingMeetViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.tv_month);
            dateView = itemView.findViewById(R.id.tv_date);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            dateLayout = itemView.findViewById(R.id.layout_date);
            warningIcon = itemView.findViewById(R.id.iv_meet_warning);
        }
    }
}
