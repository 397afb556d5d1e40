/*
 * Lays out contacts as child views of a LinearLayout given through setContainer, using a
 * ContactAdapter only to build each row rather than attaching it to a list view. Each change to
 * the contacts (setContacts, addContacts, selectAll, removal) updates the adapter and then
 * rebuilds every row through refreshViews, which wires each row back to this object for taps and
 * long presses. A tap either toggles the row's checkbox in selection mode, subject to the count
 * limit from LimitUtils, or opens a profile, tag or details screen for the row's entity. A long
 * press offers a Remove menu that notifies the listener and drops the contact. The adapter is
 * created in the constructor, so rows are only drawn once a container is set.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.session.MeetSession;
import com.belrazo.binder.session.SessionManager;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.ui.util.LimitUtils;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactListView implements View.OnClickListener, View.OnLongClickListener, ContactAdapter.Callback {
    protected ContactAdapter adapter;
    protected Context context;

    protected LinearLayout container;

    protected ContactListListener listener;

    /**
     * Mode 2 makes the adapter removable in init, lowers every count by one in checkLimit, and
     * keeps removable BinderMember rows out of the long-press menu.
     */
    private int mode = 0;

    /**
     * Set from the allowAdd flag of setContacts; rows built while it is false get no long-click
     * listener, so the Remove menu cannot open for them.
     */
    protected boolean longClickEnabled = true;
    private boolean selectionMode = false;

    /**
     * When false, taps outside selection mode do nothing instead of opening a profile.
     */
    private boolean profileOnClick = true;

    public void setProfileOnClick(boolean clickable) {
        this.profileOnClick = clickable;
    }


    public interface ContactListListener {
        void onItemClick(View v);
        void onContactRemoved(ContactInfo contact);
    }

    @Override
    public void onItemClick(View v)  {
        if (this.listener != null) {
            this.listener.onItemClick(v);
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (this.adapter != null) {
            this.adapter.setHeaderVisible(visible);
        }
    }

    public void setFooterVisible(boolean visible) {
        if (this.adapter != null) {
            this.adapter.setHeaderVisible(visible);
        }
    }

    public void setRemovable(boolean removable) {
        if (this.adapter != null) {
            this.adapter.setRemovable(removable);
        }
    }

    @Override
    public void onClick(View v) {
        onItemClicked(v);
    }

    @Override
    public boolean onLongClick(View v) {

        // Every branch returns true, so the long press is always consumed.
        if (selectionMode || null == container) {
            return true;
        }
        ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) v.getTag();
        if (null == holder) {
            return true;
        }

        ContactInfo contact = holder.contact;
        if (contact == ContactAdapter.ADD_ITEM || null == contact) {
            return true;
        }
        Object obj = contact.getEntity();
        if (obj instanceof BaseMember) {
            BaseMember m = (BaseMember)obj;
            // The current user's own row gets no menu, unless the entity is a team BinderMember or
            // a Member.
            if ((m.isMyself() || TextUtils.equals(m.getUserId(), ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) && (!(obj instanceof BinderMember) ||
                    (!((BinderMember) obj).isTeam())) && !(obj instanceof Member)) {
                return true;
            }
        }

        // In mode 2 a BinderMember whose isRemovable is true gets no menu; every other row reaches
        // the same Remove menu.
        if (mode == 2) {
            if(obj instanceof BinderMember && ((BinderMember)obj).isRemovable()) {
                return true;
            }
            showRemoveMenu(v, contact);
        } else {
            showRemoveMenu(v, contact);
        }
        return true;
    }

    private void refreshViews() {
        if (this.adapter == null) {
            return;
        }

        if (this.container == null) {
            return;
        }

        // Rows are rebuilt from scratch on each call, so each one gets fresh listeners and the
        // current longClickEnabled value.
        this.container.removeAllViews();

        int count = this.adapter.getCount();
        // Passes the last position as the add-button index: three contacts plus ADD_ITEM give a
        // count of 4 and an index of 3, while an empty adapter gives -1.
        this.adapter.setAddButtonIndex(count - 1);
        for (int i = 0; i < count; i++) {
            addItemView(i);
        }
    }

    @Override
    public void selectAll(boolean doSelect) {
        if (this.adapter == null) {
            return;
        }
        int count = this.adapter.getCount();
        // Only selecting is limited, and count - 1 is what gets checked: 5 rows are checked as 4,
        // which checkLimit lowers to 3 in mode 2. Over the limit, nothing changes.
        if (doSelect && checkLimit(count - 1)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ContactInfo contact = (ContactInfo) this.adapter.getItem(i);
            if (contact == ContactAdapter.ADD_ITEM) {
                continue;
            }
            contact.setChecked(doSelect);
        }
        refreshViews();
    }

    public void setContacts(List<ContactInfo> contacts, boolean allowAdd) {
        // Long clicks follow allowAdd, so lists without the add row also lose the Remove menu.
        this.longClickEnabled = allowAdd;
        if (this.adapter != null) {
            this.adapter.clear();
            MimeTypes.clearViews(container);
            // A null list is treated as empty, which leaves only ADD_ITEM when allowAdd is true.
            if (null == contacts) {
                contacts = new ArrayList<>();
            }
            this.adapter.addAll(contacts);
            if (allowAdd) {
                // ADD_ITEM goes last, matching the add-button index of count - 1 that refreshViews
                // sets.
                this.adapter.addContact(ContactAdapter.ADD_ITEM);
            }
            this.adapter.notifyDataChanged();
            this.refreshViews();
        }
    }


    public ContactListView(Context context, int mode, ContactListListener listener) {
        init(context, mode, false, listener);
    }

    public ContactListView(Context context, int mode, boolean selectionMode, ContactListListener listener) {
        init(context, mode, selectionMode, listener);
    }

    private void init(Context context, int mode, boolean selectionMode, ContactListListener listener) {
        this.context = context;
        this.listener = listener;
        adapter = new ContactAdapter(context);
        this.mode = mode;
        this.selectionMode = selectionMode;
        this.adapter.setSelectionMode(this.selectionMode);
        if (this.mode == 2) {
            adapter.setRemovable(true);
        }
        // Adapter callbacks such as onItemClick come back here and are forwarded to the listener.
        adapter.setListener(this);
    }

    private boolean checkLimit(int totalContacts) {
        return checkLimit(totalContacts, true);
    }

    private void showRemoveMenu(View v, final ContactInfo info) {
        PopupMenu popupMenu = new PopupMenu(this.context, v);
        Menu menu = popupMenu.getMenu();
        // The Remove string resource id doubles as the menu item id, which is what the click
        // handler below matches on.
        menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.string.Remove == id) {
                    ContactListView.this.removeContact(info);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    public void refresh() {
        this.refreshViews();
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
        refreshViews();
    }

    public void setSelectable(boolean selectable) {
        if (this.adapter != null) {
            this.adapter.setSelectable(selectable);
        }
    }

    private void addItemView(int position) {
        if (this.adapter == null) return;
        int count = this.adapter.getCount();
        // Out-of-range positions are ignored. Each row is created without a recycled view and
        // appended after the existing children, so calling this in index order keeps adapter
        // order.
        if (position < 0 || position >= count) return;

        View itemView = adapter.getView(position, null, this.container);

        itemView.setOnClickListener(this);

        if (longClickEnabled) {
            itemView.setOnLongClickListener(this);
        }
        this.container.addView(itemView, this.container.getChildCount());
    }

    public boolean addContacts(List<ContactInfo> contacts) {
        return addContacts(contacts, true);
    }

    /**
     * Returns false without changes when the input is null or empty or the combined count is over
     * the limit. Otherwise it returns true, even if no contact ends up added.
     */
    public boolean addContacts(List<ContactInfo> contacts, boolean strictLimit) {
        if (null == contacts || contacts.isEmpty() || this.adapter == null) {
            return false;
        }

        List<ContactInfo> list = this.adapter.getContacts();
        int listCount = list.size();
        // Current plus new count is checked: 8 listed and 3 new check 11, or 10 in mode 2.
        if (checkLimit(listCount + contacts.size(), strictLimit)) {
            return false;
        }
        List<ContactInfo> newContacts = new ArrayList<>();
        for (ContactInfo c : contacts) {
            if (null == adapter) {
                continue;
            }
            // Each contact is first offered to addContact one by one; those for which it returns
            // false are gathered and passed to addAll afterwards.
            if (!this.adapter.addContact(c)) {
                newContacts.add(c);
            }
        }
        this.adapter.addAll(newContacts);
        this.adapter.notifyDataChanged();
        this.refreshViews();
        return true;
    }

    /**
     * Returns true when the count is over the limit, and every caller then stops. A true
     * strictLimit uses LimitUtils.checkLimit, a false one LimitUtils.checkStrictLimit.
     */
    private boolean checkLimit(int totalContacts, boolean strictLimit) {
        if (mode == 2) {
           --totalContacts;
        }
        if (strictLimit) {
            if (LimitUtils.checkLimit(true, totalContacts)) {
                return true;
            }
        } else {
            if (LimitUtils.checkStrictLimit(true, totalContacts)) {
                return true;
            }
        }

        return false;
    }

    protected void onItemClicked(View v) {

        if (null == container) {
            return;
        }
        ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) v.getTag();
        if (null == holder) {
            return;
        }
        ContactInfo contact = holder.contact;
        if (contact == ContactAdapter.ADD_ITEM) {
            return;
        }

        if (this.adapter == null) {
            return;
        }
        if (selectionMode) {
            // Only checking a box is limited, using the adapter's contact count plus one: 6
            // contacts check 7. Unchecking always goes through.
            if (!holder.checkBox.isChecked()) {
                int size = adapter.getContacts().size() + 1;
                if (checkLimit(size)) {
                    return;
                }
            }
            // The checkbox flips first and the contact copies its new state, so both agree before
            // the rows are rebuilt.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            holder.contact.setChecked(holder.checkBox.isChecked());
            refreshViews();
        } else {
            if (!profileOnClick) return;
            if (contact != null) {
                openProfile(v, contact);
            }
        }
    }

    private void openProfile(View v, ContactInfo contact) {
        if (null == contact) {
            return;
        }
        Object obj = contact.getEntity();
        // A member that is not loaded yet triggers a fetch; only when there is no session to fetch
        // from does the tap do nothing.
        if (obj instanceof BaseMember && !ensureSynced((BaseMember) obj)) {
            return;
        }

        ConfigManager conf = ConfigManager.getInstance();
        boolean showPage = conf.getBoolean(R.bool.enable_user_profile_page);
        if (!showPage) {
            // profile page is disabled, return directly
            return;
        }
        // Team BinderMembers open their own details, other BaseMembers with a user id open
        // ProfileDetailsActivity, and Tag entities open through the contact.
        if (obj instanceof Member || (obj instanceof BinderMember && ((BinderMember)obj).isTeam())) {
            if (obj instanceof BinderMember) {
                ((BinderMember)obj).openDetails();
            } else {
                Member member = (Member)obj;
            }
        } else if (obj instanceof BaseMember) {
            BaseMember m = (BaseMember)obj;
            if (!TextUtils.isEmpty(m.getUserId())) {
                context.startActivity(ProfileDetailsActivity.createIntent(context, m, true, true));
            }
        } else if (obj instanceof Tag) {
            contact.openTag();
        }
    }

    /**
     * Requests the member from the current session when it is not loaded yet.
     * @return {@code false} only if the member is not loaded and there is no session.
     */
    public boolean ensureSynced(BaseMember m) {
        boolean handled = true;
        if (!m.isLoaded()) {
            MeetSession meetSession = SessionManager.getSession();
            if (meetSession != null) {
                meetSession.fetchMember(m.getUniqueId(), null);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    private void removeContact(ContactInfo contact) {
        if (listener != null) {
            // The listener hears of the contact before the adapter drops it; the rows are then
            // rebuilt without it.
            listener.onContactRemoved(contact);
        }
        adapter.removeContact(contact);
        adapter.notifyDataChanged();
        refreshViews();
    }

    public List<ContactInfo> getContacts() {

        // Returns the adapter's own list, or null only when there is no adapter.
        if (this.adapter != null) {
            return this.adapter.getContacts();
        }
        return null;
    }
}
