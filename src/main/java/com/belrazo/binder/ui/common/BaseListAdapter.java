/*
 * Backs a list view with an in-memory list, leaving row creation and filling to subclasses.
 * getView asks newView for a row only when the list offers no recycled one, and calls bindView
 * every time, so bindView must set every part of a row it uses, or old values from another item
 * show.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items: subclasses make a row in newView and fill it in bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void addAll(Collection<T> more) {
        items.addAll(more);
        // Telling the list view is needed so it re-reads getCount and redraws the rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows a slot, not an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(context, position, parent, getItemViewType(position));
        }
        bindView(convertView, context, position);
        return convertView;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View convertView, Context context, int position);
}
