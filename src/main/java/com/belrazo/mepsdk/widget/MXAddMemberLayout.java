/*
 * A horizontal RecyclerView that owns a SelectedMembersAdapter of picked contacts and passes the
 * adapter's whole-data change notices on to one listener. Contacts come in through addContact, and
 * removing a chip is routed to the contact list controller. The constructor registers the
 * observer, and release later removes it and drops the listener.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.conversation.SelectedMembersAdapter;

/**
 * A horizontal strip of the contacts picked so far; its listener hears each change of the strip.
 */
public class MXAddMemberLayout extends RecyclerView {

    public interface OnContactsChangedListener {
        void onContactsChanged();
    }

    private final SelectedMembersAdapter adapter = new SelectedMembersAdapter();
    private OnContactsChangedListener listener;

    /**
     * Only onChanged is overridden, so the listener hears full data-change notices from the
     * adapter but not ranged item notices, whose default handlers do nothing.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (listener != null) {
                listener.onContactsChanged();
            }
        }
    };

    public MXAddMemberLayout(Context context) {
        this(context, null);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout manager and adapter are set before the observer is registered, and the
        // adapter is created with the view, so there is exactly one adapter for the view's
        // lifetime.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
    }

    public void setOnContactsListener(OnContactsChangedListener listener) {
        this.listener = listener;
    }

    /** Removing a chip deselects the contact in this list. */
    public void setContactListController(ContactListContainer controller) {
        adapter.setContactListController(controller);
    }

    public void addContact(ContactInfo contact) {
        adapter.addContact(contact);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * The listener is cleared before the observer is removed, so no later adapter change reaches
     * the old owner; this undoes the one registration made in the constructor.
     */
    public void release() {
        listener = null;
        adapter.unregisterAdapterDataObserver(observer);
    }
}
