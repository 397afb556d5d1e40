package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ContactListView: the contacts, then the "add" row (ADD_ITEM) when there is one.
 * A row shows the contact's name, with a check box in selection mode.
 */
public class ContactAdapter {
    /** Stands for the row that adds contacts. */
    public static final ContactInfo ADD_ITEM = new ContactInfo(null);

    /** Hears the add row and select-all. */
    public interface Callback {
        void onItemClick(View v);

        void selectAll(boolean doSelect);
    }

    /** The views of a row, kept as the row's tag. */
    public static class ContactViewHolder {
        public ContactInfo contact;
        public CheckBox checkBox;
        TextView nameView;
    }

    private final Context context;
    private final List<ContactInfo> rows = new ArrayList<>();
    private Callback listener;
    private boolean headerVisible = true;
    private boolean removable;
    private boolean selectionMode;
    private boolean selectable = true;
    private int addButtonIndex = -1;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** Whether the "add" row shows its title. */
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Where the list put the add row (the last row when there is one). */
    public void setAddButtonIndex(int index) {
        addButtonIndex = index;
    }

    public int getAddButtonIndex() {
        return addButtonIndex;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int position) {
        return rows.get(position);
    }

    public void clear() {
        rows.clear();
    }

    /** Adds the contacts before the add row. */
    public void addAll(List<ContactInfo> contacts) {
        int at = rows.contains(ADD_ITEM) ? rows.indexOf(ADD_ITEM) : rows.size();
        rows.addAll(at, contacts);
    }

    /**
     * Takes the add row, and contacts already listed (by the person they stand for); returns
     * false for a new contact, which the caller adds with addAll.
     */
    public boolean addContact(ContactInfo contact) {
        if (contact == ADD_ITEM) {
            if (!rows.contains(ADD_ITEM)) {
                rows.add(ADD_ITEM);
            }
            return true;
        }
        for (ContactInfo row : rows) {
            if (row != ADD_ITEM && samePerson(row, contact)) {
                return true;
            }
        }
        return false;
    }

    public void removeContact(ContactInfo contact) {
        rows.remove(contact);
    }

    /** The contacts, without the add row. */
    public List<ContactInfo> getContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        for (ContactInfo row : rows) {
            if (row != ADD_ITEM) {
                contacts.add(row);
            }
        }
        return contacts;
    }

    /** Keeps the add row last after changes. */
    public void notifyDataChanged() {
        if (rows.remove(ADD_ITEM)) {
            rows.add(ADD_ITEM);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mep_call_contact_item, parent, false);
        ContactViewHolder holder = new ContactViewHolder();
        holder.contact = rows.get(position);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_contact);
        holder.nameView = (TextView) view.findViewById(R.id.tv_contact_name);
        view.setTag(holder);
        if (holder.contact == ADD_ITEM) {
            holder.nameView.setText(headerVisible ? context.getString(R.string.Add_Contacts) : "+");
            holder.checkBox.setVisibility(View.GONE);
            // On the name: ContactListView takes the row's own clicks (addItemView).
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });
            return view;
        }
        holder.nameView.setText(nameOf(holder.contact));
        holder.nameView.setOnClickListener(null);
        holder.nameView.setClickable(false);
        holder.checkBox.setVisibility(selectionMode && selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(holder.contact.isChecked());
        view.setLongClickable(removable);
        return view;
    }

    private static String nameOf(ContactInfo contact) {
        Object entity = contact.getEntity();
        if (entity instanceof BaseMember) {
            return NameUtils.getDisplayName((BaseMember) entity);
        }
        return entity instanceof BaseVo ? ((BaseVo) entity).getEmail() : "";
    }

    private static boolean samePerson(ContactInfo a, ContactInfo b) {
        if (a.getEntity() instanceof BaseMember && b.getEntity() instanceof BaseMember) {
            String ua = ((BaseMember) a.getEntity()).getUserId();
            return ua != null && ua.equals(((BaseMember) b.getEntity()).getUserId());
        }
        return a.getEmail() != null && a.getEmail().equals(b.getEmail());
    }
}
