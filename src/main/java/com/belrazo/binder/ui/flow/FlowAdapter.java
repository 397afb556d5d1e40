/*
 * Adapts a flow screen to a RecyclerView, with one fixed header row and the items below it. The
 * details view supplied at construction always fills position 0. Each item after it is drawn as a
 * TextView holding its string form, so row n shows item n-1.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a flow screen: the details view first (position 0), then the flow's items as text.
 */
public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DETAILS = 0;
    private static final int TYPE_ITEM = 1;

    private final View detailsView;
    private final List<Object> items = new ArrayList<>();

    public FlowAdapter(View detailsView) {
        this.detailsView = detailsView;
    }

    /** Replaces the items; null clears them. */
    public void setItems(List<?> list) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the rows.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the details view; for example, with three items the positions are
        // 0 details, then 1 to 3 items.
        return position == 0 ? TYPE_DETAILS : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_DETAILS) {
            view = detailsView;
            // A view can have only one parent, and the single details view may still sit in an
            // earlier parent; adding it again there would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // RecyclerView needs its own LayoutParams on each child, so the details view's old
            // params are replaced: full width, height of its content.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            TextView text = new TextView(parent.getContext());
            // The padding is 16 dp turned into pixels: at density 2.0 this gives 32 px at the
            // sides and 16 px above and below.
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad / 2, pad, pad / 2);
            view = text;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 holds the details view, which has nothing to bind; String.valueOf turns a null
        // item into the text "null".
        if (position > 0) {
            ((TextView) holder.itemView).setText(String.valueOf(items.get(position - 1)));
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the details row, so an empty item list still shows the details.
        return 1 + items.size();
    }
}
