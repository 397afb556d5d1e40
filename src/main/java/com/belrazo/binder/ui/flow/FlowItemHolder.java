package com.belrazo.binder.ui.flow;

import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.ChatFeed;

/**
 * The part of a chat row that shows a flow: its text.
 */
public class FlowItemHolder {

    public final View itemView;
    private final TextView textView;

    public FlowItemHolder(View itemView, TextView textView) {
        this.itemView = itemView;
        this.textView = textView;
    }

    public void bind(ChatFeed feed) {
        itemView.setTag(feed);
        textView.setText(feed.getChatMessage().getText());
    }
}
