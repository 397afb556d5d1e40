package com.belrazo.binder.ui.chat;

import android.widget.BaseAdapter;

import com.belrazo.binder.ui.vo.ChatFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat list: one ChatFeed each, in the order the list shows them.
 */
public abstract class BaseChatAdapter extends BaseAdapter {

    protected final List<ChatFeed> feeds = new ArrayList<>();

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
