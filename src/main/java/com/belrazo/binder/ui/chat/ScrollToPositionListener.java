package com.belrazo.binder.ui.chat;

import android.view.ViewTreeObserver;

/**
 * Scrolls the chat to a row once its list has laid out, then stops listening.
 */
public class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ChatFragment fragment;
    private final int position;

    public ScrollToPositionListener(ChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.messageList == null) {
            return;
        }
        fragment.messageList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.messageList.setSelectionFromTop(position, 50);
    }
}
