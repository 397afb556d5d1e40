/*
 * Loads the user's binders once when its view is created, keeps only those that are neither meets
 * nor one-to-one, and lists their names. Tapping a row opens that binder's chat. The projects
 * field and the ArrayAdapter are filled in the same order, so a list position indexes both. The
 * interactor created with the view is cleaned up when the view is destroyed.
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
import android.widget.Toast;

import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the user's projects (group conversations, not meets); a tap opens one.
 */
public class ProjectListFragment extends Fragment {

    public static final String TAG = "ProjectListFragment";

    private final List<Binder3> projects = new ArrayList<>();
    private BinderListInteractorImpl interactor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_simple_list, container, false);
        ListView list = view.findViewById(R.id.simple_list);
        // The empty view shows until the load fills the adapter, and stays if no binder passes the
        // filter.
        list.setEmptyView(view.findViewById(R.id.simple_empty));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position comes from the ArrayAdapter, which mirrors projects entry for
                // entry.
                new OpenChat(getContext(), null).startChat(projects.get(position));
            }
        });
        interactor = new BinderListInteractorImpl();
        interactor.load(false, new BaseApi.Callback<List<Binder3>>() {
            @Override
            public void onCompleted(List<Binder3> result) {
                // Each result replaces both lists; a binder with no name shows its id.
                projects.clear();
                List<String> names = new ArrayList<>();
                for (Binder3 b : result) {
                    if (!b.isMeet() && !b.getBinderObject().isOneToOne()) {
                        projects.add(b);
                        names.add(b.getName() != null ? b.getName() : b.getId());
                    }
                }
                adapter.clear();
                adapter.addAll(names);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // getContext() returns null once the fragment is detached, so the toast is skipped
                // then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the interactor created in onCreateView before the view goes away.
        interactor.cleanup();
        super.onDestroyView();
    }
}
