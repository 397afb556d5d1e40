/*
 * Shows quick links as text rows and reports a tapped link to the listener. The view style is
 * fixed at construction and only changes how rows are sized. setQuickLinks only stores the list,
 * so the caller has to call notifyDataSetChanged itself.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The org's quick links, one name per row (style 1: a horizontal strip); a tap reports the link.
 */
public class QuickLinkAdapter extends RecyclerView.Adapter<QuickLinkAdapter.Holder> {

    public interface QuickLinkListener {
        void onQuickLinkClicked(QuickLinkData data);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final int viewStyle;
    private final QuickLinkListener listener;
    /**
     * Copied from the caller's list in setQuickLinks; rows are bound from it by position.
     */
    private final List<QuickLinkData> links = new ArrayList<>();

    public QuickLinkAdapter(Context context, int viewStyle, QuickLinkListener listener) {
        this.context = context;
        this.viewStyle = viewStyle;
        this.listener = listener;
    }

    public void setQuickLinks(List<QuickLinkData> list) {
        links.clear();
        links.addAll(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // Style 1 sizes each row to its text, for a horizontal strip; any other value keeps the
        // layout's own width.
        if (viewStyle == 1) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final QuickLinkData link = links.get(position);
        ((TextView) holder.itemView).setText(link.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind captures the link for this row, so a reused holder always reports its
                // current link.
                listener.onQuickLinkClicked(link);
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }
}
