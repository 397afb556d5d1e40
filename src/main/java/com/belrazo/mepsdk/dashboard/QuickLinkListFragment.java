/*
 * Lists every quick link by name and opens a tapped one through the link handler set on MepClient.
 * Links are loaded once, synchronously, when the view is created. Names are built in the same
 * order, so a position indexes both lists.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.QuickLinkLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the org's quick links (QuickLinkLoader); a tap opens one through the app's link handler,
 * as on the dashboard.
 */
public class QuickLinkListFragment extends Fragment {

    public static final String TAG = "QuickLinkListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        // The links are read once per view, so later changes show only when the view is recreated.
        final List<QuickLinkData> links = QuickLinkLoader.loadQuickLinks();
        List<String> names = new ArrayList<>();
        for (QuickLinkData link : links) {
            names.add(link.getName());
        }
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MepClient.LinkHandler linkHandler = MepClient.getLinkHandler();
                // With no handler registered, taps do nothing; only the link is passed, and the
                // other arguments are null.
                if (linkHandler != null) {
                    linkHandler.onLinkClicked(null, null, links.get(position), null);
                }
            }
        });
        return view;
    }
}
