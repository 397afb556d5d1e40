/*
 * Hosts a stack of pages in one FrameLayout: first the new-conversation page, then, for a project,
 * the member picker and the topic page, each pushed on the back stack. Pages report back through
 * the listener interfaces set in onAttachFragment. The options menu is rebuilt whenever the top
 * page or its state changes, so search, Next and Create follow the page on top. The picked members
 * live in this activity between the picker and the topic page and survive recreation through the
 * saved state. The contact and project paths both end in openChat on success.
 */
package com.belrazo.mepsdk.internal.landing;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.service.BinderInteractor;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.AddMembersFragment;
import com.belrazo.mepsdk.conversation.AddMembersView;
import com.belrazo.mepsdk.conversation.AddMenuView;
import com.belrazo.mepsdk.conversation.CreateProjectFragment;
import com.belrazo.mepsdk.conversation.CreateProjectView;
import com.belrazo.mepsdk.conversation.NewConversationFragment;
import com.belrazo.mepsdk.domain.LinkCreator;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in screen for starting a conversation (the landing's "+"): it hosts the new
 * conversation fragment and answers its actions. A picked contact opens the 1:1 chat with them;
 * "Create project" picks members (AddMembersFragment), then the topic (CreateProjectFragment), and
 * creates the project with them; "Invite client" and "Connect via social" open their screens.
 */
public class CreateChatActivity extends BaseActivity implements AddMenuView.AddMenuListener,
        AddMembersView.AddMembersListener, CreateProjectView.CreateProjectListener {

    private static final String TAG = "CreateChatActivity";
    /**
     * The fragment's class name, used both to instantiate the first page and as its tag.
     */
    private static final String NEW_CONVERSATION = "com.belrazo.mepsdk.conversation.NewConversationFragment";

    private MenuItem searchItem;
    /** The members picked for a project, kept when the topic page opens. */
    private List<ContactInfo> members = new ArrayList<>();
    /**
     * Whether the topic page reports a topic. It starts false, each Next resets it, and only
     * onTopicChanged sets it true, which enables Create.
     */
    private boolean hasTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages go into this container, built in code; every page transaction and currentPage
        // use its id.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.create_chat_content);
        setContentView(content);
        // Only a fresh start adds the first page. On recreation the fragment manager restores the
        // pages and back stack itself, so adding here would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, NEW_CONVERSATION, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.create_chat_content, fragment, NEW_CONVERSATION).commit();
        } else if (savedInstanceState.getParcelableArrayList("members") != null) {
            // Without saved members the field keeps its empty list rather than null, since
            // createProject and onSaveInstanceState iterate it.
            members = savedInstanceState.getParcelableArrayList("members");
        }
        // Popping a page with Back calls none of the listeners here, so the menu is rebuilt to
        // match the page now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> invalidateOptionsMenu());
    }

    /** The picked members outlive a recreation of the screen. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, so the members are copied into one.
        outState.putParcelableArrayList("members", new ArrayList<>(members));
    }

    /** Each page of this screen reports to it, also when the manager restores the page. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof NewConversationFragment) {
            ((NewConversationFragment) fragment).setListener(this);
        } else if (fragment instanceof AddMembersView) {
            ((AddMembersView) fragment).setListener(this);
        } else if (fragment instanceof CreateProjectView) {
            ((CreateProjectView) fragment).setListener(this);
        }
    }

    private Fragment currentPage() {
        // The page on top is the fragment last added or replaced into the container, or null
        // before the first page is added.
        return getSupportFragmentManager().findFragmentById(R.id.create_chat_content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_chat, menu);
        // The menu is rebuilt per page: the back stack listener, onAddMembersClick and
        // onTopicChanged all lead here through invalidateOptionsMenu.
        Fragment page = currentPage();
        searchItem = menu.findItem(R.id.menu_item_search);
        // The collapsed search shows its icon alone; it carries its word, as on home.
        searchItem.setIcon(UIHelper.withWord(this, searchItem.getIcon(), R.string.Search, Color.WHITE));
        // The topic page has no search; on the other pages the query goes to the page on top.
        searchItem.setVisible(!(page instanceof CreateProjectView));
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, since each keystroke has already filtered the
                // page.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The page is looked up on each change rather than captured, so a query typed
                // after a page switch reaches the new page.
                Fragment current = currentPage();
                if (current instanceof AddMenuView) {
                    ((AddMenuView) current).setSearchKeyword(newText);
                } else if (current instanceof AddMembersView) {
                    ((AddMembersView) current).setSearchKeyword(newText);
                }
                return true;
            }
        });
        MenuItem next = menu.findItem(R.id.menu_item_next);
        next.setVisible(page instanceof AddMembersView);
        if (page instanceof AddMembersView) {
            List<ContactInfo> picked = ((AddMembersView) page).getContacts();
            // Next needs at least one picked contact; a null list counts as none.
            next.setEnabled(picked != null && !picked.isEmpty());
        }
        MenuItem create = menu.findItem(R.id.menu_item_create);
        create.setVisible(page instanceof CreateProjectView);
        // Create stays disabled until the topic page reports a topic.
        create.setEnabled(hasTopic);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment page = currentPage();
        // Each action is checked against the page on top, so a stale item from an old menu does
        // nothing here and falls to the superclass.
        if (item.getItemId() == R.id.menu_item_next && page instanceof AddMembersView) {
            // The picked contacts are copied, so they stay fixed while the topic page is open and
            // can be saved with the state.
            members = new ArrayList<>(((AddMembersView) page).getContacts());
            // The new topic page starts empty, so Create starts disabled.
            hasTopic = false;
            showPage(CreateProjectFragment.newInstance(members), CreateProjectFragment.TAG);
            return true;
        } else if (item.getItemId() == R.id.menu_item_create && page instanceof CreateProjectView) {
            createProject(((CreateProjectView) page).getTopic());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPage(Fragment fragment, String tag) {
        // The fragment is replaced and the step added to the back stack, so Back pops to the
        // previous page; the tag names both the fragment and the stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.create_chat_content, fragment, tag).addToBackStack(tag).commit();
    }

    /** The picked contact's 1:1 chat: the one they share, or a new one. */
    @Override
    public void onContactRemoved(ContactInfo contactInfo) {
        BaseMember member = contactInfo.getMember();
        // A contact without a member is not a person and cannot have a 1:1 chat, so it is logged
        // and ignored.
        if (member == null) {
            Log.w(TAG, "onContactRemoved: not a person: {}", contactInfo.getEntity());
            return;
        }
        // LinkCreator reports the chat id for the member. Success opens that chat and closes this
        // screen; failure shows a toast and keeps the screen open.
        new LinkCreator(new ApiCallback<String>() {
            @Override
            public void onCompleted(String chatId) {
                openChat(chatId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
            }
        }).generateLink(member);
    }

    @Override
    public void collapseActionView() {
        // searchItem is null until onCreateOptionsMenu has run.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onCreateProjectClick(View view) {
        // Opens the member picker on the back stack; Back from it returns to the new-conversation
        // page.
        showPage(AddMembersFragment.newInstance(), AddMembersFragment.TAG);
    }

    @Override
    public void onInviteClientClick(View view) {
        startActivity(InviteExternalActivity.createChatIntent(this));
    }

    @Override
    public void onSocialClick(View view) {
        startActivity(CreateSocialChannelActivity.newIntentForClient(this, null, false));
    }

    /** The picked members changed: "Next" follows whether there are any. */
    @Override
    public void onAddMembersClick() {
        invalidateOptionsMenu();
    }

    /** "Create" is offered only with a topic. */
    @Override
    public void onTopicChanged(boolean hasTopic) {
        this.hasTopic = hasTopic;
        invalidateOptionsMenu();
    }

    private void createProject(String topic) {
        // Only contacts that are persons contribute user ids; for example, three picked contacts
        // with one non-person give two ids.
        List<String> userIds = new ArrayList<>();
        for (ContactInfo contact : members) {
            if (contact.getMember() != null) {
                userIds.add(contact.getMember().getUserId());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(userIds);
        // On success the new project binder's id opens its chat. On failure the error is toasted
        // and the topic page stays for another try.
        new BinderInteractor().create(invitees, topic, true, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 binder) {
                openChat(binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showError(errorCode, errorMessage);
            }
        });
    }

    private void openChat(String chatId) {
        // Finishing after the chat opens keeps this screen out of the way back from the chat.
        MEPClient.openChat(chatId, 0L, null);
        finish();
    }

    private void showError(int errorCode, String errorMessage) {
        Log.w(TAG, "showError: errorCode={}, message={}", errorCode, errorMessage);
        // The server's message is shown as is; errorCode only goes to the log.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
