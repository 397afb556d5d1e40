package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.mepsdk.R;

/**
 * All of the org's quick links; it shows its empty state until the org's quick links are served.
 */
public class QuickLinkListFragment extends Fragment {

    public static final String TAG = "QuickLinkListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        return view;
    }
}
