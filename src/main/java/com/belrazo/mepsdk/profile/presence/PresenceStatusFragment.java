package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * Shows one presence choice (its title and message) with a way back.
 */
public class PresenceStatusFragment extends Fragment {

    public interface PresenceStatusListener {
        void onBack();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private PresenceStatusListener listener;

    public static PresenceStatusFragment newInstance(PresenceSetting setting) {
        PresenceStatusFragment fragment = new PresenceStatusFragment();
        Bundle args = new Bundle();
        if (setting != null) {
            args.putString(ARG_TITLE, setting.getTitle());
            args.putString(ARG_MESSAGE, setting.getMessage());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PresenceStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getContext());
        title.setText(getArguments().getString(ARG_TITLE));
        root.addView(title);
        TextView message = new TextView(getContext());
        message.setText(getArguments().getString(ARG_MESSAGE));
        root.addView(message);
        Button back = new Button(getContext());
        back.setText(R.string.Done);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        root.addView(back);
        return root;
    }
}
