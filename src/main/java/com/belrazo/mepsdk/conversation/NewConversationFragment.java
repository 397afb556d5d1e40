/*
 * Hosts an embedded contact list under a row of action entries (invite client, create project,
 * social connect) and relays the user's choices to an AddMenuListener set by the caller.
 * initContent attaches or reuses the child contact list and registers this fragment for its
 * selection events, and onViewCreated then binds the three entries to onClick. The AddMenuView
 * methods let the host toggle loading, filtering, button state and the top row's visibility. Each
 * of them does nothing while the matching view or child is still null.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.framework.mvp.BaseFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactListContainer;
import com.belrazo.mepsdk.contacts.ContactListFragment;
import com.belrazo.mepsdk.helper.SsoOptionsParser;
import com.belrazo.util.Log;

/**
 * fragment for new conversation actions/views
 */
public class NewConversationFragment extends BaseFragment implements
        ContactListContainer.ContactSelectionListener, View.OnClickListener, AddMenuView {
    /**
     * Fully qualified class name, used as the log tag.
     */
    public static final String TAG = NewConversationFragment.class.getName();

    private TextView inviteClientView;
    private TextView createProjectView;
    private TextView socialConnectView;
    private View topLayout;

    /**
     * Same object as contactListFragment, seen through its selection interface; it is set only in
     * initContent.
     */
    private ContactListContainer contactListContainer;
    /**
     * Receives every action; each call checks it for null, so clicks before setListener are
     * dropped.
     */
    private AddMenuListener listener;
    private Fragment contactListFragment;

    @Override
    public void setLoading(boolean loading) {
        // Null until initContent runs, so a call made earlier is ignored rather than failing on
        // the cast.
        if (contactListFragment != null) {
            ((ContactListFragment) contactListFragment).setLoading(loading);
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        if (createProjectView != null) {
            createProjectView.setEnabled(enabled);
            // Disabled entries are dimmed to 30% opacity, so the state is visible and not only
            // unclickable.
            createProjectView.setAlpha(enabled ? 1.0f : 0.3f);
        }
        if (socialConnectView != null) {
            // The social entry exists only for users with a Facebook auth token; without one it is
            // hidden whatever enabled is.
            boolean hasFbAuthToken = CoreManager.getInstance().getUserManager().getCurrentUser().hasFbAuthToken();
            if (hasFbAuthToken) {
                socialConnectView.setVisibility(View.VISIBLE);
                socialConnectView.setEnabled(enabled);
                socialConnectView.setAlpha(enabled ? 1.0f : 0.3f);
            } else {
                socialConnectView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (topLayout != null) {
            // Hides the whole action row, not just its buttons, when the menu is disabled.
            topLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        // A null contact is logged and ignored; the listener is not told and its action view stays
        // as it is.
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        if (listener != null) {
            // The chosen contact goes to the listener's onContactRemoved, and the listener is then
            // asked to collapse its action view.
            listener.onContactRemoved(contactInfo);
            listener.collapseActionView();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_new_conversation);
        // After a restore the child manager already holds the contact list in this container, so
        // it is reused instead of adding a second copy.
        contactListFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (contactListFragment == null) {
            contactListFragment = ContactListFragment.newInstance(null, 0, 1);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, contactListFragment);
            transaction.commit();
        }
        // The child must implement ContactListContainer; otherwise this cast throws
        // ClassCastException.
        contactListContainer = (ContactListContainer) contactListFragment;
        contactListContainer.setContactSelectionListener(this);
    }

    @Override
    public void setSearchKeyword(String query) {
        if (contactListFragment != null) {
            ((ContactListFragment) contactListFragment).filter(query);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch passes the tapped view itself to the listener; ids not listed here are
        // ignored.
        int id = v.getId();
        if (id == R.id.tv_invite_client) {
            if (listener != null) {
                listener.onInviteClientClick(v);
            }
        } else if (id == R.id.tv_create_project) {
            if (listener != null) {
                listener.onCreateProjectClick(v);
            }
        } else if (id == R.id.tv_social_connect) {
            if (listener != null) {
                listener.onSocialClick(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        topLayout = v.findViewById(R.id.layout_top);

        inviteClientView = (TextView) v.findViewById(R.id.tv_invite_client);
        createProjectView = (TextView) v.findViewById(R.id.tv_create_project);
        socialConnectView = (TextView) v.findViewById(R.id.tv_social_connect);

        socialConnectView.setOnClickListener(this);
        inviteClientView.setOnClickListener(this);
        createProjectView.setOnClickListener(this);
        // Invite client shows only when the org config enables it and no local SSO is configured.
        inviteClientView.setVisibility(CoreManager.getInstance().getOrgConfig().isInviteClientEnabled() && !SsoOptionsParser.hasLocalSso() ? View.VISIBLE : View.GONE);
    }

    public void setListener(AddMenuListener listener) {
        this.listener = listener;
    }
}
