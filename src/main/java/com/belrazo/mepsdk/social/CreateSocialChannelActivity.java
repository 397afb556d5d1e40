/*
 * Hosts a two-step flow in one container: a contact list for choosing a client, then a
 * SelectChannelFragment for choosing and creating a social channel. The two intent factories
 * decide whether the activity opens on the contact list or goes straight to confirming details for
 * a given or new client. A back-stack listener keeps only the top fragment visible, finishes the
 * activity when no fragments remain and rebuilds the menu. onCreateOptionsMenu sets the toolbar's
 * title, navigation word and menu from the top fragment. The create button is enabled by
 * onChannelSelected, and a tap on it calls the selector's createChannel, which reports back
 * through showProgress.
 */
package com.belrazo.mepsdk.social;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.vo.ClientUser;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.contacts.ContactListFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CreateSocialChannelActivity extends BaseActivity implements ContactListContainer.ContactSelectionListener,
        View.OnClickListener, SocialChannelSelector.SelectionListener {
    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    /**
     * Rebuilt on every onCreateOptionsMenu; startCreating swaps in a progress view, and rebuilding
     * the menu puts the normal create view back.
     */
    private MenuItem createMenuItem;
    private TextView createText;
    private View createActionView;
    private Fragment contactsFragment;
    private Fragment selectChannelFragment;
    /**
     * The toolbar's own navigation icon, captured before it is first replaced with ic_close, so
     * that screens showing Back can restore it.
     */
    private Drawable navigationIcon;
    /**
     * Kept across menu rebuilds so the rebuilt create button keeps its enabled state; false until
     * a channel is picked.
     */
    private boolean createEnabled = false;
    private boolean confirmingClient = false; // confirm details for client
    /**
     * Read from the is_new_client extra; it picks Invite over Create and Back over Close on the
     * select-channel screen.
     */
    private boolean isNewClient = false;
    private ContactListContainer contactListener;
    private SocialChannelSelector selector;

    /**
     * Reuses a fragment already registered under its tag rather than adding a second one; it goes
     * on the back stack, so when it is the only fragment, popping it leaves none and the listener
     * finishes the activity.
     */
    private void showSelectChannelFragment(Bundle b) {
        selectChannelFragment = getSupportFragmentManager().findFragmentByTag("SelectChannelFragment");
        if (selectChannelFragment == null) {
            selectChannelFragment = SelectChannelFragment.newInstance(b, true);

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.layout_fragment, selectChannelFragment, "SelectChannelFragment");
            tx.addToBackStack("SelectChannelFragment");
            tx.commit();
        }
        selector = (SocialChannelSelector) selectChannelFragment;
        selector.setSelectionListener(this);
    }

    /**
     * Not added to the back stack, so the contact list stays as the base that Back returns to. Its
     * arguments leave out contacts without an email and mark the social flow as the caller.
     */
    private void showContactFragment() {
        contactsFragment = getSupportFragmentManager().findFragmentByTag(ContactListFragment.FRAGMENT_TAG);
        if (contactsFragment == null) {
            Bundle b = new Bundle();
            b.putBoolean("contact_exclude_noemail", true);
            b.putString("arg_open_from", "open_from_social");
            contactsFragment = ContactListFragment.newInstance(b, 0, 4);

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.layout_fragment, contactsFragment, ContactListFragment.FRAGMENT_TAG);
            tx.commit();
        }
        // The listener is set whether the fragment was found by tag or newly created.
        contactListener = (ContactListContainer) contactsFragment;
        contactListener.setContactSelectionListener(this);
    }

    /**
     * Shows progress in place of the create button before asking the selector to create the
     * channel.
     */
    private void startCreating() {
        if (createMenuItem != null) {
            createMenuItem.setActionView(R.layout.toolbar_item_progress);
        }
        if (selector != null) {
            selector.createChannel();
        }
    }

    @Override
    public void showProgress(boolean show) {
        // Hiding progress rebuilds the menu, which restores the create view using the current
        // createEnabled.
        if (show) {
            if (createMenuItem != null) {
                createMenuItem.setActionView(R.layout.toolbar_item_progress);
            }
        } else {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create action view registers this activity as its click listener.
        if (v.getId() == R.id.action_view_create) {
            startCreating();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_create_social_channel);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Confirm mode is on when a client_user was wrapped in, or when a non-empty new-client
        // email was given; newIntentForNewClient with an empty email therefore opens on the
        // contact list.
        confirmingClient = (intent != null
                && intent.getParcelableExtra("client_user") != null)
                || (intent != null && !StringUtils.isEmpty(intent.getStringExtra("is_new_client_email")));
        isNewClient = intent != null && intent.getBooleanExtra("is_new_client", false);
        if (confirmingClient) {
            setTitle(R.string.Confirm_Details);

            // Intents from newIntentForNewClient carry no client_user, so the typed name, email,
            // phone and open_profile flag are copied into the fragment's arguments.
            ClientUser clientUser = Parcels.unwrap(intent.getParcelableExtra("client_user"));
            if (clientUser == null) {
                Bundle b = new Bundle();
                b.putString("is_new_client_first_name", intent.getStringExtra("is_new_client_first_name"));
                b.putString("is_new_client_last_name", intent.getStringExtra("is_new_client_last_name"));
                b.putString("is_new_client_email", intent.getStringExtra("is_new_client_email"));
                b.putString("is_new_client_phone_num", intent.getStringExtra("is_new_client_phone_num"));
                b.putBoolean("open_profile", intent.getBooleanExtra("open_profile", false));
                showSelectChannelFragment(b);
            } else {
                // An existing client goes straight to channel selection, with the new-client flag
                // checked against existing binders there.
                showChannelForClient(clientUser.getMember(), true);
            }
        } else {
            setTitle(R.string.Select_Client);
            showContactFragment();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                // Works on a copy of the manager's fragment list.
                List<Fragment> fragments = new ArrayList<>(manager.getFragments());
                int size = fragments.size();

                // No fragments left means the first screen was popped, so the activity closes.
                if (size == 0) {
                    finish();
                } else {
                    // The last fragment in the list is treated as the top one; only it and the one
                    // beneath it are touched. For example, popping the select screen off the
                    // contact list leaves one fragment, which is simply shown.
                    Fragment currentFrag = fragments.get(size - 1);

                    if (size > 1) {
                        FragmentTransaction tx = manager.beginTransaction();
                        tx.show(currentFrag);
                        tx.hide(fragments.get(size - 2));
                        tx.commit();
                    } else {
                        FragmentTransaction tx = manager.beginTransaction();
                        tx.show(currentFrag);
                        tx.commit();
                    }

                    invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // With no fragment yet there is no menu to show.
        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        // Captured once, before either branch below can set ic_close.
        if (navigationIcon == null) {
            navigationIcon = toolbar.getNavigationIcon();
        }

        Fragment currentFrag = fragments.get(fragments.size() - 1);
        if (currentFrag instanceof ContactListFragment) {
            toolbar.setNavigationIcon(R.drawable.ic_close);
            UIHelper.showNavigationWord(toolbar, R.string.Close, Color.BLACK);
            setTitle(R.string.Select_Client);

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_search, menu);

            searchMenuItem = menu.findItem(R.id.menu_item_search);
            // The collapsed search shows its icon alone; it carries its word, black as this bar's others.
            searchMenuItem.setIcon(UIHelper.withWord(this, searchMenuItem.getIcon(), R.string.Search, Color.BLACK));
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // The search plate's background is removed when the view has one.
            View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);

            if (searchPlate != null) {
                searchPlate.setBackground(null);
            }

            searchView.setQueryHint(getString(R.string.Search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting does nothing more; filtering already happens on every text
                    // change.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (contactsFragment != null) {
                        // contactsFragment is only ever set by showContactFragment, so it holds a
                        // ContactListFragment.
                        ContactListFragment contactsFrag = (ContactListFragment) contactsFragment;
                        contactsFrag.filter(query);
                    }
                    return true;
                }
            });
            searchMenuItem.setChecked(true);
            // Expanding and collapsing the search switches the contact list in and out of search
            // mode.
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (contactsFragment != null) {
                        ContactListFragment contactsFrag = (ContactListFragment) contactsFragment;
                        contactsFrag.setSearchMode(true);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (contactsFragment != null) {
                        ContactListFragment contactsFrag = (ContactListFragment) contactsFragment;
                        contactsFrag.setSearchMode(false);
                    }
                    return true;
                }
            });
        } else if (currentFrag instanceof SelectChannelFragment) {
            // Confirming a new client shows Back, confirming an existing client shows Close, and
            // arriving from the contact list shows Back with the Select Channel title.
            if (confirmingClient) {
                toolbar.setTitle(R.string.Confirm_Details);
                if (isNewClient) {
                    toolbar.setNavigationIcon(navigationIcon);
                    UIHelper.showNavigationWord(toolbar, R.string.Back, Color.BLACK);
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_close);
                    UIHelper.showNavigationWord(toolbar, R.string.Close, Color.BLACK);
                }
            } else {
                toolbar.setTitle(R.string.Select_Channel);
                toolbar.setNavigationIcon(navigationIcon);
                UIHelper.showNavigationWord(toolbar, R.string.Back, Color.BLACK);
            }

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_create_channel, menu);

            createMenuItem = menu.findItem(R.id.menu_item_create);
            // The create action view starts from createEnabled, so a rebuilt menu keeps whatever
            // enabling onChannelSelected did.
            createActionView = createMenuItem.getActionView();
            if (createActionView != null) {
                createActionView.setOnClickListener(this);
                createActionView.setClickable(createEnabled);
                createText = (TextView) createActionView.findViewById(R.id.tv_create);
                createText.setEnabled(createEnabled);
                createText.setText(isNewClient ? R.string.Invite : R.string.Create);
            }

            // Toolbar elevation is set only on API 21 and later, where setElevation exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as Back, so it pops the top fragment, and an empty stack finishes the
        // activity through the listener.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-activity Application context needs FLAG_ACTIVITY_NEW_TASK to start an activity. With a
     * null client no extras are added and the activity opens on the contact list.
     */
    public static Intent newIntentForClient(Context context, BaseMember client, boolean isNewClient) {
        Intent intent = new Intent(context, CreateSocialChannelActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (client != null) {
            intent.putExtra("is_new_client", isNewClient);
            ClientUser clientUser = new ClientUser();
            clientUser.setMember(client);
            intent.putExtra("client_user", Parcels.wrap(clientUser));
        }
        return intent;
    }

    /**
     * is_new_client is always true here, and the email extra alone decides whether the activity
     * opens in confirm mode.
     */
    public static Intent newIntentForNewClient(Context context, String firstName, String lastName, String email, String phoneNumber, boolean openProfile) {
        Intent intent = new Intent(context, CreateSocialChannelActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("is_new_client", true);
        intent.putExtra("is_new_client_first_name", firstName);
        intent.putExtra("is_new_client_last_name", lastName);
        intent.putExtra("is_new_client_email", email);
        intent.putExtra("is_new_client_phone_num", phoneNumber);
        intent.putExtra("open_profile", openProfile);
        return intent;
    }

    @Override
    public void onWarningStateChanged(boolean isWarning) {

    }

    @Override
    public void onChannelSelected(ChannelAdapter.ChannelItem item) {
        createEnabled = true;
        if (createText != null) {
            createText.setEnabled(true);
        }
        if (createActionView != null) {
            createActionView.setClickable(true);
        }
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        // A null contact is logged and ignored, and the search view stays as it is.
        if (contactInfo == null) {
            Log.w("CreateSocialChannelActivity", "onContactItemClick: invalid contact!");
            return;
        }

        Object obj = contactInfo.getEntity();
        // Only BaseMember entities open channel selection; other entities are ignored, but the
        // search still collapses below.
        if (obj instanceof BaseMember) {
            BaseMember user = (BaseMember) obj;
            // Reset so that the freshly shown select screen starts with create disabled until a
            // channel is picked.
            createEnabled = false;
            showChannelForClient(user, false);
        }

        // Close the search view once a contact has been picked.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * The isNewClient parameter hides the field of the same name, so the check below changes only
     * what the fragment receives. A client whose relation already has a binder is treated as
     * existing; with no relation found, the flag passed in is kept.
     */
    private void showChannelForClient(BaseMember client, boolean isNewClient) {
        selectChannelFragment = getSupportFragmentManager().findFragmentByTag("SelectChannelFragment");
        if (selectChannelFragment == null) {
            if (isNewClient) {
                Relation relation = CoreManager.getInstance().getRelationProvider().findRelation(client.getUserId());
                if (relation != null) {
                    isNewClient = (isNewClient && CoreManager.getInstance().getRelationProvider().findBinder(relation) == null);
                }
            }

            selectChannelFragment = SelectChannelFragment.newInstance(client, isNewClient);

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.layout_fragment, selectChannelFragment, "SelectChannelFragment");
            tx.addToBackStack("SelectChannelFragment");
            tx.commit();
        }
        // As in showSelectChannelFragment, the listener is set on both a reused and a new
        // fragment.
        selector = (SocialChannelSelector) selectChannelFragment;
        selector.setSelectionListener(this);
    }
}
