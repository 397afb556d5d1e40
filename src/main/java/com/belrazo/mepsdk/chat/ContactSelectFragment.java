/*
 * Hosts a contact picker. A child ContactListFragment lists contacts, each pick goes into an
 * MXAddMemberLayout strip, and the toolbar add action passes the selection to the ContactsCallback
 * given to setCallback. The search action filters the child list, and, when email invites are
 * enabled, an entry opens InviteViaEmailActivity, whose result adds an email contact.
 * onViewCreated wires the child, the strip and their listeners, onCreateOptionsMenu builds the
 * search and add actions, and each strip change recomputes whether adding is allowed.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.contacts.ContactListFragment;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.List;

public class ContactSelectFragment extends BaseFragment implements ContactListContainer.ContactSelectionListener, ContactSelectionListener, View.OnClickListener {
    public static final String TAG = ContactSelectFragment.class.getSimpleName();
    /**
     * Request code matched in onActivityResult for the email invite screen.
     */
    private static int REQUEST_INVITE_EMAIL = 100;
    private MXAddMemberLayout addMemberLayout;
    /**
     * Null until setCallback is called; onClick then does nothing for the add action.
     */
    private ContactsCallback listener;
    private ContactListContainer contactList;
    /**
     * Cast to ContactListFragment for filtering and search mode, and to ContactListContainer for
     * selection.
     */
    private Fragment contactFragment;
    private ImageView addButton;
    private boolean addEnabled = false;
    private MenuItem searchItem;
    /**
     * Computed once in onViewCreated; setInviteEmailVisible combines it with the requested
     * visibility.
     */
    private boolean inviteSupportEmail = false;
    private Toolbar toolbar;
    private TextView inviteEmailView;

    /**
     * Whether inviting by email is requested in the arguments and enabled in the configuration
     *
     * @return
     */
    private boolean isInviteSupportEmailEnabled() {
        boolean ret = false;
        // A missing key gives false whatever the configuration says; with the key present, both
        // the argument and the config flag must be true.
        if (getArguments() != null && getArguments().containsKey("invite_support_email")) {// support invite email
            boolean config = ConfigManager.getInstance().getBoolean(R.bool.enable_invite_email);
            if (getArguments().getBoolean("invite_support_email") && config) {
                ret = true;
            }
        }
        return ret;
    }

    private void setInviteEmailVisible(boolean visible) {
        if (inviteEmailView != null) {
            // While search is expanded the entry is hidden. On collapse it returns only if email
            // invites are enabled.
            inviteEmailView.setVisibility(visible && inviteSupportEmail ? View.VISIBLE : View.GONE);
        }
    }

    public boolean canAddMembers() {
        // Returns false only when the list is attached and the strip is empty; before
        // onViewCreated sets contactList, it returns true.
        return !(contactList != null && addMemberLayout.getItemCount() == 0);
    }

    public void updateAddButton() {
        addEnabled = canAddMembers();
        if (addButton != null) {
            addButton.setEnabled(addEnabled);
        }
    }

    public List<ContactInfo> getSelectedContacts() {
        if (contactList != null) {
            // Returns null before the child list is attached.
            return contactList.getSelectedContacts();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request adds the returned email; a cancelled invite changes
        // nothing.
        if (requestCode == REQUEST_INVITE_EMAIL && resultCode == Activity.RESULT_OK) {
            final String email = data.getStringExtra("email");
            if (contactList != null) {
                contactList.addEmailContact(email);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_view_add) {
            // The selection is sent only while adding is allowed and a listener is set.
            if (canAddMembers() && listener != null) {
                listener.onContactsSelected(getSelectedContacts());
            }
        } else if (id == R.id.tv_invite_via_email) {
            startActivityForResult(InviteViaEmailActivity.newIntent(getActivity()), REQUEST_INVITE_EMAIL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action bar's add button is looked up again each time the menu is built.
        inflater.inflate(R.menu.menu_add_member, menu);

        searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        View searchPlateView = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlateView != null) {
            // Removing the search plate background leaves only the query text visible.
            searchPlateView.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_Users));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the child list with the full query.
                if (contactFragment != null) {
                    ((ContactListFragment) contactFragment).filter(newText);
                }
                return true;
            }
        });

        searchItem.setChecked(true);
        // Expanding search hides the invite-via-email entry and turns on search mode. Collapsing
        // reverses both.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (contactFragment != null) {
                    ((ContactListFragment) contactFragment).setSearchMode(true);
                }
                setInviteEmailVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (contactFragment != null) {
                    ((ContactListFragment) contactFragment).setSearchMode(false);
                }
                setInviteEmailVisible(true);
                return true;
            }
        });

        // The add button starts disabled; it turns on only when a strip change calls
        // updateAddButton.
        MenuItem menuAction = menu.findItem(R.id.menu_item_action);
        View actionView = menuAction.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this);
            addButton = (ImageView) actionView.findViewById(R.id.iv_action);
            if (addButton != null) {
                addButton.setEnabled(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_add_members, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be set before the toolbar title and the invite entry's visibility below, since
        // both depend on it.
        inviteSupportEmail = isInviteSupportEmailEnabled();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            if (inviteSupportEmail) {
                toolbar.setTitle(R.string.Invite_Participants);
            } else {
                toolbar.setTitle(R.string.Add_Member);
            }

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is requested only when an action bar exists, so searchItem and
                // addButton can stay null; their uses check for that.
                setHasOptionsMenu(true);
            }
        }

        inviteEmailView = (TextView) view.findViewById(R.id.tv_invite_via_email);
        inviteEmailView.setOnClickListener(this);

        // A child that is already attached, for example after recreation, is reused, so a second
        // list is not added.
        contactFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (contactFragment == null) {
            // These defaults apply unless the arguments supply choiceMode or contact_type; the
            // default contact type depends on whether the user belongs to an organization.
            int choiceMode = 1;

            Bundle args = getArguments();
            final boolean isOrgUser = ProfileInteractorImpl.getInstance().getCurrentUser().isOrgMember();
            int contactType = isOrgUser ? 4 : 1;
            if (args != null) {
                if (args.containsKey("choiceMode")) {
                    choiceMode = args.getInt("choiceMode");
                }

                if (args.containsKey("contact_type")) {
                    contactType = args.getInt("contact_type");
                }
            }
            contactFragment = ContactListFragment.newInstance(args, choiceMode, contactType);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, contactFragment);
            transaction.commit();
        }
        // Assumes the child implements ContactListContainer, as ContactListFragment is expected
        // to.
        contactList = (ContactListContainer) contactFragment;
        contactList.setContactSelectionListener(this);

        addMemberLayout = (MXAddMemberLayout) view.findViewById(R.id.rv_added_members);
        // Any change in the strip's contacts recomputes the add button's enabled state.
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.OnContactsChangedListener() {
            @Override
            public void onContactsChanged() {
                updateAddButton();
            }
        });
        addMemberLayout.setContactListController(contactList);

        setInviteEmailVisible(inviteSupportEmail);
    }

    @Override
    public void onContactSelected(final ContactInfo contact) {
        // A null contact is logged and ignored.
        if (contact == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        addMemberLayout.addContact(contact);
        // Collapsing search after a pick triggers onMenuItemActionCollapse, which ends search mode
        // and restores the invite entry.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onContactsLoaded(final boolean contactsLoaded) {
    }

    @Override
    public void setCallback(ContactsCallback listener) {
        // Replaces any earlier listener; passing null turns off delivery of the selection.
        this.listener = listener;
    }
}
