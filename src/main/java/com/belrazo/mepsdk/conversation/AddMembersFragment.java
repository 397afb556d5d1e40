/*
 * Hosts a contact picker for adding members. It embeds a contact-list child fragment in
 * R.id.layout_fragment and mirrors each contact picked there into an MXAddMemberLayout strip.
 * Loading and search-keyword calls are forwarded to the child list, and getContacts reads the
 * selection back from it. Clicks on the strip and single-select picks are passed on to the
 * AddMembersListener given through setListener. childFragment and contactFragment stay null until
 * onViewCreated runs, and until then the forwarding calls do nothing.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.contacts.ContactListFragment;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.List;

public class AddMembersFragment extends BaseMvpFragment implements AddMembersView, ContactListContainer.ContactSelectionListener {
    public static final String TAG = AddMembersFragment.class.getName();

    /**
     * Strip of picked contacts. It is null until onViewCreated and is released in onDestroy.
     */
    private MXAddMemberLayout contactLayout;

    /**
     * Same object as contactFragment, held as a Fragment for the fragment manager. The forwarding
     * methods cast it to ContactListFragment.
     */
    private Fragment childFragment;

    private ContactListContainer contactFragment;
    private AddMembersListener listener;

    public static Fragment newInstance() {
        return new AddMembersFragment();
    }

    @Override
    public void onSearchModeChanged(boolean isOnSearchMode) {
        // do nothing
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Before onViewCreated there is no child yet, so the flag is dropped rather than kept for
        // later.
        if (childFragment != null) {
            ((ContactListFragment) childFragment).setLoading(isLoading);
        }
    }

    @Override
    public void setSearchKeyword(String keyword) {
        if (childFragment != null) {
            ((ContactListFragment) childFragment).filter(keyword);
        }
    }

    @Override
    public List<ContactInfo> getContacts() {
        if (contactFragment != null) {
            return contactFragment.getSelectedContacts();
        }
        // Returns null, not an empty list, while no child list exists.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_group_conversation, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (contactLayout != null) {
            contactLayout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reuses the child that the fragment manager restores after recreation, so a second list
        // is not added over it.
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (childFragment == null) {
            childFragment = ContactListFragment.newInstance(null, 1, 1);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, childFragment);
            transaction.commit();
        }

        contactFragment = (ContactListContainer) childFragment;
        // With this fragment registered, each pick in the child list arrives at onContactSelected.
        contactFragment.setContactSelectionListener(this);

        contactLayout = (MXAddMemberLayout) view.findViewById(R.id.rv_added_members);
        contactLayout.setOnContactsListener(() -> {
            if (listener != null) {
                listener.onAddMembersClick();
            }
        });
        contactLayout.setContactListController(contactFragment);

        // Replays the child's existing selection into the strip, which starts empty whenever the
        // view is created again.
        if (contactFragment != null) {
            List<ContactInfo> contacts = contactFragment.getSelectedContacts();
            if (contacts != null && !contacts.isEmpty()) {
                for (ContactInfo contact :
                        contacts) {
                    contactLayout.addContact(contact);
                }
            }
        }
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }

        contactLayout.addContact(contactInfo);
        // A single-select pick ends picking, so the listener is asked to collapse its action view.
        if (listener != null && contactInfo.isSingleSelect()) {
            listener.collapseActionView();
        }
    }

    @Override
    public void setListener(AddMembersListener listener) {
        this.listener = listener;
    }
}
