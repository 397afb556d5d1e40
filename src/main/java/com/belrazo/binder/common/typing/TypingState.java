package com.belrazo.binder.common.typing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The chat's button panel (below the input): it belongs to one binder and tells its host when a
 * binder named in its arguments is to be opened.
 */
public class TypingState extends Fragment {

    /** The screen the panel works for. */
    public interface Host {
        void openBinder(String binderId);
    }

    private static final String ARG_BINDER_ID = "binder_id";
    private static final String ARG_OPEN_BINDER_ID = "open_binder_id";
    private static final String ARG_SHOW_ALL = "show_all";

    private Host host;

    public static TypingState newInstance(Host host, String binderId, boolean showAll) {
        TypingState fragment = new TypingState();
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, binderId);
        args.putBoolean(ARG_SHOW_ALL, showAll);
        fragment.setArguments(args);
        fragment.host = host;
        return fragment;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /** Opens the binder the arguments name (once), when there is one and a host to open it. */
    public void openBinderFromExtra() {
        Bundle args = getArguments();
        if (args == null || host == null) {
            return;
        }
        String binderId = args.getString(ARG_OPEN_BINDER_ID);
        if (binderId != null) {
            args.remove(ARG_OPEN_BINDER_ID);
            host.openBinder(binderId);
        }
    }
}
