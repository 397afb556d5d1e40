/*
 * Shows the user's relations as a list of display names and hands the tapped one to the listener
 * as a ContactInfo. fetchAll fills the relations list once, and the subscription's add, update and
 * remove calls keep it current. Each change runs refresh, which rebuilds the shown relations and
 * the adapter's names side by side. filter and setSearchMode change the query and rebuild the list
 * the same way. The subscription lives from onViewCreated to onDestroyView.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.util.DisplayNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EmailVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Picks one of the user's relations. The list follows the relations subscription; filter narrows
 * it to names and e-mails holding the query. With "contact_exclude_noemail" relations without an
 * e-mail are left out.
 */
public class ContactListFragment extends Fragment implements ContactListContainer, ItemStore.ItemListener {
    public static final String FRAGMENT_TAG = ContactListFragment.class.getSimpleName();
    private static final String TAG = "ContactListFragment";

    private final List<Relation> relations = new ArrayList<>();
    /**
     * Kept parallel to the adapter's names: position i in the list is shown.get(i).
     */
    private final List<Relation> shown = new ArrayList<>();
    /**
     * Grows with every tap or added e-mail. Only deselectContact removes entries.
     */
    private final List<ContactInfo> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private RelationManager relationManager;
    private ContactSelectionListener listener;
    private String query;
    private boolean searchMode;

    /** args are kept as the arguments; selectMode and scope go with them. */
    public static ContactListFragment newInstance(Bundle args, int selectMode, int scope) {
        ContactListFragment fragment = new ContactListFragment();
        // A given bundle is written into and used directly as the arguments, so the caller's
        // bundle gets the two extra keys.
        Bundle b = args != null ? args : new Bundle();
        b.putInt("arg_select_mode", selectMode);
        b.putInt("arg_scope", scope);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void setContactSelectionListener(ContactSelectionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check guards against taps on rows beyond the shown relations.
                if (position < shown.size()) {
                    select(new ContactInfo(shown.get(position)));
                }
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relationManager = new RelationManager();
        // Subscribes before fetching, so changes made during the fetch also reach onAdded,
        // onUpdated and onRemoved.
        relationManager.subscribe(SdkProvider.getSdk(), this);
        relationManager.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
            @Override
            public void onCompleted(Collection<Relation> result) {
                // The fetched set replaces whatever the subscription had added so far.
                relations.clear();
                relations.addAll(result);
                refresh();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchAll: errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The manager exists only while the view does, and it is set to null so a second teardown
        // skips the cleanup.
        if (relationManager != null) {
            relationManager.cleanup();
            relationManager = null;
        }
        super.onDestroyView();
    }

    /** Select mode 0 picks one contact; any other mode gathers several. */
    private void select(ContactInfo contact) {
        // With no arguments, or with arg_select_mode 0, each contact is single-select. Any other
        // mode lets the user pick several.
        contact.setSingleSelect(getArguments() == null || getArguments().getInt("arg_select_mode") == 0);
        contact.setChecked(true);
        selected.add(contact);
        if (listener != null) {
            listener.onContactSelected(contact);
        }
    }

    @Override
    public List<ContactInfo> getSelectedContacts() {
        // Returns a copy, so callers cannot change the picks.
        return new ArrayList<>(selected);
    }

    @Override
    public void deselectContact(ContactInfo contactInfo) {
        // Removal uses ContactInfo's equality, and a contact that is not present is ignored.
        selected.remove(contactInfo);
    }

    @Override
    public void addEmailContact(String email) {
        EmailVo vo = new EmailVo();
        vo.setEmail(email);
        select(new ContactInfo(vo));
    }

    /** While loading, the list takes no taps. */
    public void setLoading(boolean loading) {
        if (getView() != null) {
            // Disables the list view, which is this fragment's root view.
            getView().setEnabled(!loading);
        }
    }

    public void filter(String query) {
        this.query = query;
        refresh();
    }

    /** Leaving search mode shows the whole list again. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (!searchMode) {
            // Leaving search mode clears the query, so the refresh shows every relation again.
            query = null;
        }
        refresh();
    }

    private void refresh() {
        // Read on every refresh, so the filter always follows the current arguments.
        boolean excludeNoEmail = getArguments() != null && getArguments().getBoolean("contact_exclude_noemail", false);
        shown.clear();
        List<String> names = new ArrayList<>();
        for (Relation relation : relations) {
            // Deleted relations are always hidden. Relations without an e-mail are hidden only
            // when the argument asks for it.
            if (relation.isDeleted() || (excludeNoEmail && TextUtils.isEmpty(relation.getEmail()))) {
                continue;
            }
            String name = DisplayNameUtil.getDisplayName(relation);
            // An empty or null query lets every relation through.
            if (!TextUtils.isEmpty(query) && !matches(name, relation.getEmail(), query)) {
                continue;
            }
            shown.add(relation);
            names.add(name);
        }
        // Before onCreateView the adapter is null, so only shown is rebuilt and the names wait for
        // the next refresh.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(names);
        }
    }

    private static boolean matches(String name, String email, String query) {
        // A case-insensitive substring test on the name or the e-mail. For example, "an" matches
        // "Dana".
        String q = query.toLowerCase();
        return (name != null && name.toLowerCase().contains(q)) || (email != null && email.toLowerCase().contains(q));
    }

    @Override
    public void onAdded(List<Relation> added) {
        // Drops the relations that equal ones in the batch before adding the batch, so a repeated
        // relation appears once, now at the end.
        relations.removeAll(added);
        relations.addAll(added);
        refresh();
    }

    @Override
    public void onUpdated(List<Relation> updated) {
        // An update uses the same replace path as an add.
        onAdded(updated);
    }

    @Override
    public void onRemoved(List<Relation> removed) {
        relations.removeAll(removed);
        refresh();
    }
}
