package com.belrazo.mepsdk.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;

/**
 * The inbox of items waiting for the user; it shows its empty state until the inbox list is
 * served.
 */
public class InboxFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_inbox, container, false);
    }
}
