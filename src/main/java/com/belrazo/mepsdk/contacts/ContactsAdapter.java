/*
 * Builds the contact list's rows from two lists, the contacts and the suggestions, and binds them
 * to RecyclerView rows. Every rebuild goes through update(), which filters both lists by the
 * contact type, drops suggestions that are also contacts, and flattens the rest into rows: the
 * contacts, then a header title string, then the suggestions. It then tells the callback which
 * people are shown. Setters that only store a list or a mode do not rebuild, so callers set items,
 * suggestions and search mode first and then trigger update(). Row clicks and binds are passed on
 * to the listener.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list: the contacts, then a "Suggested" header and the suggestions (in search
 * mode, the suggestions that match). The contact type (bit flags 1 all, 2 internal, 4 clients; -1 all) picks which
 * people show. Changes of the lists show after update().
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header rows hold a String in rows and contact rows hold an ItemWrapper; getItemViewType
     * tells them apart by that alone.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    /** Hears what happens to the rows. */
    public interface ContactsAdapterListener {
        void onContactItemBound(ContactViewHolder holder, ItemWrapper itemWrapper);

        void onContactSelectionChanged(ItemWrapper item, boolean selected);

        void onContactClicked(ItemWrapper item);
    }

    /** Hears which contacts the list shows after each update. */
    public interface ContactsAdapterCallback {
        void updateInviteEmailVisibility(List<ItemWrapper> contactItems);
    }

    private final Context context;
    private final ContactsAdapterListener listener;
    private ContactsAdapterCallback callback;
    private final List<ItemWrapper> items = new ArrayList<>();
    private final List<ItemWrapper> suggestedItems = new ArrayList<>();
    /** What the list shows: ItemWrapper rows and the header's title. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * This is the type restored when setContactType gets 0 or less; -1, like any value of 0 or
     * less, lets isShown show everyone.
     */
    private int defaultContactType = -1;
    private int contactType = -1;
    private String openFrom;
    private boolean searchMode;

    public ContactsAdapter(Context context, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCallback(ContactsAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets both the fallback type and the current type without rebuilding the rows.
     */
    public void setDefaultContactType(int type) {
        defaultContactType = type;
        contactType = type;
    }

    /** 0 or less goes back to the default type. */
    public void setContactType(int type) {
        contactType = type > 0 ? type : defaultContactType;
        update();
    }

    public void setOpenFrom(String openFrom) {
        this.openFrom = openFrom;
    }

    /**
     * The mode is only stored and takes effect at the next update().
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * The list is copied, and nothing is rebuilt until update().
     */
    public void setItems(List<ItemWrapper> list) {
        items.clear();
        items.addAll(list);
    }

    public void setSuggestedItems(List<ItemWrapper> list) {
        suggestedItems.clear();
        suggestedItems.addAll(list);
    }

    /** Adds the people not shown yet and shows them. */
    public void addItems(List<ItemWrapper> list) {
        // Duplicates are found with contains, so by ItemWrapper.equals; a wrapper already held
        // keeps its place and is not replaced, which is what updateItems does instead.
        for (ItemWrapper item : list) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        update();
    }

    /**
     * Unlike addItems, this adds to the suggestions without checking for duplicates; a suggestion
     * that is also a contact is still shown once, because update() drops it from the suggested
     * section.
     */
    public void appendItems(List<ItemWrapper> list) {
        suggestedItems.addAll(list);
        update();
    }

    public void removeItems(List<ItemWrapper> list) {
        // removeAll drops every equal entry from both lists, so a person removed from the contacts
        // is removed from the suggestions too.
        items.removeAll(list);
        suggestedItems.removeAll(list);
        update();
    }

    /** Replaces the rows of the same people with the new ones. */
    public void updateItems(List<ItemWrapper> list) {
        for (ItemWrapper item : list) {
            // Each list is searched on its own; a person found in neither list is ignored, not
            // added.
            int i = items.indexOf(item);
            if (i >= 0) {
                items.set(i, item);
            }
            int j = suggestedItems.indexOf(item);
            if (j >= 0) {
                suggestedItems.set(j, item);
            }
        }
        update();
    }

    public void clear() {
        items.clear();
        suggestedItems.clear();
        update();
    }

    /** Rebuilds the rows from the lists. */
    public void update() {
        // Worked example: with contactType 4, contacts A (client) and B (not a client), and
        // suggestions A and C (client), the rows become A, the Suggested header, then C. B fails
        // the type filter, and suggestion A is already a contact.
        rows.clear();
        // Collects the shown people in row order, without the header, for the callback.
        List<ItemWrapper> shown = new ArrayList<>();
        for (ItemWrapper item : items) {
            // Null entries are skipped instead of failing on getEntity().
            if (item != null && isShown(item.getEntity())) {
                rows.add(item);
                shown.add(item);
            }
        }
        if (!searchMode || !suggestedItems.isEmpty()) {
            List<ItemWrapper> suggested = new ArrayList<>();
            for (ItemWrapper item : suggestedItems) {
                if (item != null && isShown(item.getEntity()) && !items.contains(item)) {
                    suggested.add(item);
                }
            }
            // The header is added only when at least one suggestion passes the filters, so an
            // empty section never appears.
            if (!suggested.isEmpty()) {
                rows.add(context.getString(R.string.Suggested));
                rows.addAll(suggested);
                shown.addAll(suggested);
            }
        }
        // A full refresh is used because rows may shift anywhere after a rebuild.
        notifyDataSetChanged();
        if (callback != null) {
            callback.updateInviteEmailVisibility(shown);
        }
    }

    private boolean isShown(BaseMember member) {
        // Bit 1 or a non-positive type shows everyone, whatever the other bits are. For example, 3
        // shows all, 6 shows clients and non-clients, 4 shows only clients and 2 shows only
        // non-clients.
        if (contactType <= 0 || (contactType & 1) != 0) {
            return true;
        }
        boolean client = member.isClient();
        return ((contactType & 4) != 0 && client) || ((contactType & 2) != 0 && !client);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position must lie within rows; the header title is the only entry that is not an
        // ItemWrapper.
        return rows.get(position) instanceof ItemWrapper ? TYPE_CONTACT : TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.mep_contact_header, parent, false));
        }
        return new ContactViewHolder(inflater.inflate(R.layout.mep_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The header holder's view is the TextView itself, and it is bound to the title string.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).titleView.setText((String) row);
            return;
        }
        final ItemWrapper item = (ItemWrapper) row;
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        BaseMember member = item.getEntity();
        contactHolder.nameView.setText(NameUtils.getDisplayName(member));
        contactHolder.infoView.setText(member.getEmail());
        contactHolder.itemView.setEnabled(item.isEnabled());
        // A new click listener is set on every bind because holders are reused for other people.
        contactHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClicked(item);
                }
            }
        });
        // This is called after the default text and enabled state are set, so the listener can
        // change them or fill its own per-row views.
        if (listener != null) {
            listener.onContactItemBound(contactHolder, item);
        }
    }

    /** A row of one person. */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView infoView;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
            infoView = (TextView) itemView.findViewById(R.id.tv_contact_info);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root must be a TextView, or this cast fails.
            titleView = (TextView) itemView;
        }
    }
}
