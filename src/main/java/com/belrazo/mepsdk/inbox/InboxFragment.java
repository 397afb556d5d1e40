/*
 * Lists the relations that have status STATUS_INITIAL and are not yet seen, each row with an
 * Accept button. A RelationManager built in onViewCreated supplies them: fetchAll fills the full
 * list once, and the subscription's add, update and remove events keep it current. Every change
 * goes through refresh, which re-filters into the list the adapter shows. The manager is cleaned
 * up in onDestroyView, so each view has its own subscription.
 */
package com.belrazo.mepsdk.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.util.DisplayNameUtil;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The inbox of items waiting for the user: the new relations the landing's inbox dot counts
 * (status 0, not seen yet: invitations to the user), from the relations subscription, each with
 * Accept, which confirms the relation (the person becomes a contact) and so leaves the inbox.
 */
public class InboxFragment extends Fragment implements ItemStore.ItemListener {
    private static final String TAG = "InboxFragment";

    /**
     * Every relation known to this fragment, whether or not it is shown.
     */
    private final List<Relation> relations = new ArrayList<>();
    /**
     * The filtered rows. The adapter was given this exact list, so it must be changed in place
     * (clear and add), never replaced.
     */
    private final List<Relation> shown = new ArrayList<>();
    private RelationManager relationManager;
    private ArrayAdapter<Relation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.inbox_list);
        list.setEmptyView(view.findViewById(R.id.inbox_empty));
        // Both tv_title and tv_info are set here, overwriting the text that ArrayAdapter writes
        // from toString.
        adapter = new ArrayAdapter<Relation>(view.getContext(), R.layout.mep_inbox_item, R.id.tv_title, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final Relation relation = getItem(position);
                ((TextView) row.findViewById(R.id.tv_title)).setText(DisplayNameUtil.getDisplayName(relation));
                ((TextView) row.findViewById(R.id.tv_info)).setText(relation.getEmail());
                row.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accept(relation);
                    }
                });
                return row;
            }
        };
        list.setAdapter(adapter);

        relationManager = new RelationManager();
        // The subscription starts before fetchAll, so events that arrive while the fetch is
        // running still reach onAdded, onUpdated and onRemoved.
        relationManager.subscribe(SdkProvider.getSdk(), this);
        relationManager.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
            @Override
            public void onCompleted(Collection<Relation> result) {
                // The fetch result replaces everything held, including relations that subscription
                // events added before the fetch finished.
                relations.clear();
                relations.addAll(result);
                refresh();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "fetchAll: errorCode={}, message={}", errorCode, errorMessage);
                showError(errorMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Ends the subscription this view started; a new view builds a new manager in
        // onViewCreated.
        relationManager.cleanup();
        super.onDestroyView();
    }

    /** What the inbox dot counts: relations of status 0 the user has not seen. */
    private void refresh() {
        // Example: if relations holds three entries, one STATUS_INITIAL unseen, one STATUS_INITIAL
        // seen and one of another status, only the first is shown.
        shown.clear();
        for (Relation relation : relations) {
            if (relation.getStatus() == Relation.STATUS_INITIAL && !relation.isSeen()) {
                shown.add(relation);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void accept(Relation relation) {
        // On success this only logs. The row stays until a subscription event calls refresh.
        relationManager.confirmRelation(relation, false, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String boardId) {
                Log.i(TAG, "accept: confirmed, board={}", boardId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "accept: errorCode={}, message={}", errorCode, errorMessage);
                showError(errorMessage);
            }
        });
    }

    private void showError(String message) {
        // Callbacks can arrive after the fragment is detached, when getContext returns null; the
        // toast is skipped in that case.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAdded(List<Relation> added) {
        // Removing before adding keeps the list free of duplicates: a relation that is already
        // held, by equals, is replaced instead of being listed twice.
        relations.removeAll(added);
        relations.addAll(added);
        refresh();
    }

    @Override
    public void onUpdated(List<Relation> updated) {
        // This only re-runs the filter over the relations already held; the entries in updated are
        // not merged in.
        refresh();
    }

    @Override
    public void onRemoved(List<Relation> removed) {
        relations.removeAll(removed);
        refresh();
    }
}
