package com.belrazo.binder.ui.meet.livechat;

import android.support.v4.app.Fragment;

/**
 * The live meet's chat panel.
 */
public class LiveChatFragment extends Fragment {

    /** The screen hosting the chat panel. */
    public interface Listener {
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
