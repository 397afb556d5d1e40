/*
 * Builds the list of out-of-office messages with PresenceListFragment's shared helpers and passes
 * what the user does to an attached listener. A row tap hands that row's PresenceSetting to
 * onSelect, and the second click listener calls onAdd. Nothing is saved here; the listener decides
 * what a pick or an add leads to.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * The user's own out-of-office messages. Picking one edits it; "add" writes a new one.
 */
public class PresenceMessageListFragment extends Fragment {

    public interface PresenceMessageListListener {
        void onBack();

        void onAdd();

        void onSelect(PresenceSetting setting);
    }

    private PresenceMessageListListener listener;

    public void setListener(PresenceMessageListListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept final so the item listener reads the very list handed to buildList, and the tapped
        // position indexes it directly.
        final List<PresenceSetting> settings = PresenceListFragment.loadSettings(false);
        return PresenceListFragment.buildList(getContext(), settings, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional, so taps do nothing until setListener has been called.
                if (listener != null) {
                    listener.onSelect(settings.get(position));
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdd();
                }
            }
        });
    }
}
