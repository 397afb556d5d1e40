/*
 * Feeds a RecyclerView with schedule rows of two kinds: rows holding a meet, bound by
 * MeetViewHolder, and rows without one that act as day headers showing weekday and date. The row
 * list is kept by reference from setItems and changed in place by insertItems, addItem,
 * removeMeet, collapseDateHeader and ensureTodayHeader. Several of these do not notify the view,
 * so callers follow them with sortItems or a notify call. Rows are grouped by the day key from
 * DateKeyUtils, and the methods that move or remove a meet return a day key when that row was the
 * only one with it.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.util.DateKeyUtils;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.vo.ScheduleItem;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScheduleItem> items;
    private View.OnClickListener clickListener;
    private Context context;

    /**
     * Orders rows by the meet's start time, or by the row's own date for header rows. It returns
     * only the sign because casting a long difference to int could overflow and flip the order.
     */
    private Comparator<ScheduleItem> timeComparator = new Comparator<ScheduleItem>() {
        @Override
        public int compare(ScheduleItem item1, ScheduleItem item2) {
                final Binder3 meet1 = item1.getMeet();
                final Binder3 meet2 = item2.getMeet();
                final long t1 = meet1 != null ? FeatureFlags.getStartTimeMillis(meet1) : item1.getDate().getTime();
                final long t2 = meet2 != null ? FeatureFlags.getStartTimeMillis(meet2) : item2.getDate().getTime();
                if (t1 == t2) {
                    return 0;
                }
                return t1 - t2 > 0 ? 1 : -1;
        }
    };

    public MeetListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself, so later edits here also change that list; nothing is
     * redrawn until a notify call.
     */
    public void setItems(List<ScheduleItem> items) {
        this.items = items;
    }


    public String collapseDateHeader(final Binder3 meet, final boolean shouldSort) {
        if (null == meet) {
            return "";
        }

        ScheduleItem target = null;
        String removedHeader = "";

        if (items != null) {
            // Counts every row per day key, headers included, and keeps the last row whose meet
            // equals the given one.
            Map<String, Integer> counter = new HashMap<>();
            for (ScheduleItem item : items) {
                Binder3 m = item.getMeet();
                final String oldKey = DateKeyUtils.format(item.getDate().getTime());
                int count = 0;
                if (counter.containsKey(oldKey)) {
                    count = counter.get(oldKey);
                }
                counter.put(oldKey, ++count);
                if (m != null) {
                    if (m.equals(meet)) {
                        target = item;
                    }
                }
            }

            if (target != null) {
                final String oldKey = DateKeyUtils.format(target.getDate().getTime());
                // The old key is returned only if the target was the only row with it; a day key
                // with two rows gives an empty string.
                if (counter.get(oldKey) <= 1) {
                    removedHeader = oldKey;
                }

                // Moves the target to the day of the meet's start time; parsing the formatted key
                // drops the time of day, and the label becomes that key.
                final String newKey = DateKeyUtils.format(FeatureFlags.getStartTimeMillis(meet));
                target.setDate(DateKeyUtils.parse(newKey));
                target.setLabel(newKey);
            }
        }

        // Sorting also notifies the view; without it the moved row keeps its old place.
        if (shouldSort) {
            sortItems();
        }

        return removedHeader;
    }


    public ScheduleItem getItemAt(int position) {
        if (items != null && position > -1 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * True when no row is a meet row, so a list of headers alone counts as empty.
     */
    public boolean isEmpty() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 100) {
                return false;
            }
        }
        return true;
    }

    public void sortItems() {
        if (items != null) {
            Collections.sort(items, timeComparator);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and rows without a meet both get 101, the header type; 100 marks
        // a meet row.
        if (getItemAt(position) == null || getItemAt(position).getMeet() == null) {
            return 101;
        }
        return 100;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are cast to TextView, so the root of mx_meet_list_item_empty must be a
        // TextView.
        if (getItemViewType(position) == 100) {
            ((MeetViewHolder)holder).bind(items.get(position));
        } else if (getItemAt(position) != null) {
            // A row without a meet heads its day.
            ((TextView) holder.itemView).setText(DateUtils.formatDateTime(context,
                    getItemAt(position).getDate().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == 100) {
            View v = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            return new MeetViewHolder(context, v, clickListener);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            return new EmptyViewHolder(v);
        }
    }

    /**
     * Ids are just positions, so an id does not follow a row after a sort or insertion.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Inserts without notifying; a position beyond the current size makes addAll throw
     * IndexOutOfBoundsException.
     */
    public void insertItems(final List<ScheduleItem> newItems, final int position) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.addAll(position, newItems);
    }

    public void ensureTodayHeader() {
        if (null == this.items) {
            return;
        }
        // Walks the rows with today's key: each header among them is removed, any meet row sets
        // foundToday, and a meet row seen after a removed header ends the walk early.
        String todayKey = DateKeyUtils.format(new Date().getTime());
        boolean foundToday = false;
        boolean sawMeetToday = false;
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ScheduleItem item = (ScheduleItem)it.next();
            String key = DateKeyUtils.format(item.getDate().getTime());
            if (TextUtils.equals(todayKey, key)) {
                if (null == item.getMeet()) {
                    // remove it
                    it.remove();
                    sawMeetToday = true;
                    continue;
                }
                foundToday = true;
                if (sawMeetToday) {
                    break;
                }
            }
        }

        // With no meet today and a non-empty list, a header dated now is appended at the end, so a
        // sort is needed to place it. Nothing is notified here.
        if (!foundToday && !this.items.isEmpty()) {
            Date d = new Date();
            String h = DateKeyUtils.format(d.getTime());
            this.items.add(new ScheduleItem(d, h, null));
        }
    }

    public void addItem(final ScheduleItem item, boolean refresh) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);


        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public String removeMeet(final Binder3 meet, boolean refresh) {
        if (null == meet) {
            return "";
        }

        ScheduleItem target = null;
        String removedHeader = "";

        if (items != null) {
            // Uses the same per-key count as collapseDateHeader. The last matching row is removed,
            // and its key is returned if it was that key's only row, else an empty string.
            Map<String, Integer> counter = new HashMap<>();
            for (ScheduleItem item : items) {
                Binder3 m = item.getMeet();
                final String oldKey = DateKeyUtils.format(item.getDate().getTime());
                int count = 0;
                if (counter.containsKey(oldKey)) {
                    count = counter.get(oldKey);
                }
                counter.put(oldKey, ++count);
                if (m != null) {
                    if (m.equals(meet)) {
                        target = item;
                    }
                }
            }

            if (target != null) {
                final String oldKey = DateKeyUtils.format(target.getDate().getTime());
                if (counter.get(oldKey) <= 1) {
                    removedHeader = oldKey;
                }
                items.remove(target);
            }
        }

        if (refresh) {
            notifyDataSetChanged();
        }

        return removedHeader;
    }

    /**
     * Returns the first row on the given day or, failing that, the first row dated later: rows on
     * days 1, 3 and 5 give index 2 for day 4. A date past every row gives the last index; an empty
     * list gives -1, as does a null one.
     */
    public int findPositionForDate(Date date) {
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                ScheduleItem item = items.get(i);
                String key1 = DateKeyUtils.format(date.getTime());
                String key2 = DateKeyUtils.format(item.getDate().getTime());
                if (TextUtils.equals(key1, key2)) {
                    index = i;
                    break;
                }
                if (item.getDate().getTime() > date.getTime()) {
                    index = i;
                    break;
                }
            }
            return (index == -1) ? items.size() -1 : index;
        }
        return index;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
