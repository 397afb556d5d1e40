package com.belrazo.mepsdk.p;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversations tab: the logged-in user's binders from the server, kept up to date by the
 * list's pushes; a tap opens the chat. With the "search" argument a search field filters the
 * list by name.
 */
public class ConversationsFragment extends Fragment implements BinderListInteractor.Listener {

    private static final String TAG = "ConversationsFragment";

    private final Map<String, Binder3> binders = new LinkedHashMap<>();
    private final List<Binder3> shown = new ArrayList<>();
    private BinderListInteractor interactor;
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private String filter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.conversation_list);
        emptyView = view.findViewById(R.id.conversation_empty);
        list.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                new OpenChat(getContext(), null).startChat(shown.get(position));
            }
        });
        SearchView searchView = view.findViewById(R.id.conversation_search);
        boolean search = getArguments() != null && getArguments().getBoolean("search", false);
        searchView.setVisibility(search ? View.VISIBLE : View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter = newText == null ? "" : newText.trim().toLowerCase();
                refresh();
                return true;
            }
        });
        if (search && getArguments().getString("keyword") != null) {
            searchView.setQuery(getArguments().getString("keyword"), false);
        }

        interactor = new BinderListInteractorImpl();
        interactor.init(this);
        interactor.load(true, new BaseApi.Callback<List<Binder3>>() {
            @Override
            public void onCompleted(List<Binder3> result) {
                binders.clear();
                onBindersAdded(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "load: errorCode={}, errorMessage={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onBindersAdded(List<Binder3> list) {
        for (Binder3 b : list) {
            binders.put(b.getId(), b);
        }
        refresh();
    }

    @Override
    public void onBindersUpdated(List<Binder3> list) {
        refresh();
    }

    @Override
    public void onBindersDeleted(List<Binder3> list) {
        for (Binder3 b : list) {
            binders.remove(b.getId());
        }
        refresh();
    }

    /** The landing hands on the closing of a long-press menu of this list. */
    public void onContextMenuClosed(Menu menu) {
    }

    private void refresh() {
        CoreManager.getInstance().getConversationManager().setBinderIds(binders.keySet());
        if (adapter == null) {
            return;
        }
        shown.clear();
        List<String> names = new ArrayList<>();
        for (Binder3 b : binders.values()) {
            String name = b.getStringProperty("name");
            if (name == null) {
                name = b.getId();
            }
            if (filter.isEmpty() || name.toLowerCase().contains(filter)) {
                shown.add(b);
                names.add(name);
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
