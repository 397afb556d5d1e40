/*
 * Shows the display name of each relation the relation provider holds when the view is built, and
 * opens the chat binder of the relation that is tapped. The list is read only once, in
 * onCreateView, so later changes to the relations do not show until the view is made again.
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

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.util.UserNameUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the user's team members (relations); a tap opens the conversation with one.
 */
public class RelationListFragment extends Fragment {

    public static final String TAG = "RelationListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        // Kept final so the click listener can map a row position back to its relation. Names are
        // added in the same order, so index i in both lists is the same person.
        final List<Relation> relations = CoreManager.getInstance().getRelationProvider().getRelations();
        List<String> names = new ArrayList<>();
        for (Relation relation : relations) {
            names.add(UserNameUtils.getDisplayName(relation));
        }
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A relation with no binder makes the tap do nothing; no chat is created here.
                Binder3 binder = CoreManager.getInstance().getRelationProvider().findBinder(relations.get(position));
                if (binder != null) {
                    // With a null callback, nothing is reported once the chat screen starts.
                    new OpenChat(getContext(), null).startChat(binder);
                }
            }
        });
        return view;
    }
}
