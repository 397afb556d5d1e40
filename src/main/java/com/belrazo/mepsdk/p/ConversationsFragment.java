/*
 * Shows ChatListPresenter's items in a plain list. showChatItems fills the shown items and the
 * adapter's titles in one order, so a row's position indexes shown. The presenter is created and
 * bound in onViewCreated, told the fragment's visibility in onResume and onPause, and detached in
 * onDestroyView. Taps and long-press menu choices go to the presenter by item kind, chat or meet.
 * Counts and badges reach the landing as local broadcasts, and typing in the optional search field
 * swaps the presenter's filter.
 */
package com.belrazo.mepsdk.p;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations tab: the logged-in user's chats and meets as ChatListPresenter keeps them
 * (from the server, with the list's pushes). A tap opens a chat (and marks it read) or joins a
 * meet; a long press offers the row's menu. With the "search" argument a search field filters the list by title.
 */
public class ConversationsFragment extends Fragment implements ChatListView {

    /**
     * The group id tags the items this fragment adds, so onContextItemSelected passes other menus'
     * items to the superclass.
     */
    private static final int MENU_GROUP = 0x3c;
    private static final int MENU_STAR = 1;
    private static final int MENU_UNSTAR = 2;
    private static final int MENU_ACCEPT = 3;
    private static final int MENU_DECLINE = 4;
    private static final int MENU_JOIN_AUDIO = 5;

    /**
     * Parallels the adapter's rows: entry i is the item behind row i.
     */
    private final List<ChatItem> shown = new ArrayList<>();
    /** The row whose long-press menu is open. */
    private ChatItem contextItem;
    private ChatListPresenter presenter;
    private ArrayAdapter<String> adapter;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.conversation_list);
        list.setEmptyView(view.findViewById(R.id.conversation_empty));
        progress = view.findViewById(R.id.conversation_progress);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes shown, which showChatItems keeps in the adapter's order.
                open(shown.get(position));
            }
        });

        registerForContextMenu(list);

        // Created before the search setup because filter() calls the presenter; bindView comes
        // last, after any starting keyword is applied.
        presenter = new ChatListPresenter();
        SearchView searchView = view.findViewById(R.id.conversation_search);
        // Search is off unless the arguments set "search" to true; a "keyword" argument then fills
        // the field and the filter.
        boolean search = getArguments() != null && getArguments().getBoolean("search", false);
        searchView.setVisibility(search ? View.VISIBLE : View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        if (search && getArguments().getString("keyword") != null) {
            searchView.setQuery(getArguments().getString("keyword"), false);
            filter(getArguments().getString("keyword"));
        }
        presenter.bindView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is told the list is visible on each resume and hidden on each pause.
        presenter.setVisible(true);
    }

    @Override
    public void onPause() {
        presenter.setVisible(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detach runs before the view is torn down; a new view creates and binds a new presenter.
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * A row's long-press menu: a chat can be starred or unstarred (when the user may star); a meet
     * not started yet can be accepted or declined while its invitation waits, a started one joined
     * as an audio call.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Positions past the end of shown get no menu.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (position >= shown.size()) {
            return;
        }
        contextItem = shown.get(position);
        if (!contextItem.isMeet()) {
            if (presenter.isStarredEnabled()) {
                // A chat item is a BinderChatItem; its current favorite state picks whether Star
                // or Unstar is offered.
                boolean starred = ((BinderChatItem) contextItem).isFavorite();
                menu.add(MENU_GROUP, starred ? MENU_UNSTAR : MENU_STAR, 0, starred ? R.string.Unstar_chat : R.string.Star_chat);
            }
        } else if (((MeetChatItem) contextItem).isStarted()) {
            // A started meet offers only an audio join.
            menu.add(MENU_GROUP, MENU_JOIN_AUDIO, 0, R.string.Join_audio_call);
        } else if (contextItem.getBinder().isPending()) {
            // A meet not yet started offers Accept and Decline only while its binder is pending;
            // otherwise no items are added.
            menu.add(MENU_GROUP, MENU_ACCEPT, 0, R.string.Accept_meet);
            menu.add(MENU_GROUP, MENU_DECLINE, 0, R.string.Decline);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Items of other groups, or a choice with no row remembered, go to the superclass.
        if (menuItem.getGroupId() != MENU_GROUP || contextItem == null) {
            return super.onContextItemSelected(menuItem);
        }
        // Each id was added only for the matching item kind, so the casts below follow the choice
        // onCreateContextMenu made.
        switch (menuItem.getItemId()) {
            case MENU_STAR:
                presenter.starChat((BinderChatItem) contextItem);
                break;
            case MENU_UNSTAR:
                presenter.unstarChat((BinderChatItem) contextItem);
                break;
            case MENU_ACCEPT:
                presenter.acceptMeet((MeetChatItem) contextItem);
                break;
            case MENU_DECLINE:
                presenter.declineChat((MeetChatItem) contextItem);
                break;
            case MENU_JOIN_AUDIO:
                presenter.joinMeet(contextItem.getBinder());
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /** The landing hands on the closing of a long-press menu of this list. */
    public void onContextMenuClosed(Menu menu) {
        // Clears the row so that a later selection can't act on it.
        contextItem = null;
    }

    private void filter(String text) {
        // Trims and lowercases the text: " Team " becomes "team" and matches the title "Q3 Team
        // Sync". Blank text sets a null filter.
        final String keyword = text == null ? "" : text.trim().toLowerCase();
        presenter.setFilter(keyword.isEmpty() ? null : new ChatItemFilter() {
            @Override
            public boolean accept(ChatItem item) {
                String title = item.getTitle();
                // Items without a title never match a keyword.
                return title != null && title.toLowerCase().contains(keyword);
            }
        });
    }

    private void open(ChatItem item) {
        UserBinder binder = item.getBinder();
        if (item.isMeet()) {
            // A started meet's call is joined; a scheduled one is joined or started.
            if (((MeetChatItem) item).isStarted()) {
                presenter.joinMeet(binder);
            } else {
                presenter.joinScheduledMeet(binder);
            }
            return;
        }
        // The chat opens from a Binder3 that carries only the object id and binder id of the
        // list's UserBinder.
        Binder3 chat = new Binder3();
        chat.setObjectId(binder.getObjectId());
        chat.setId(binder.getBinderId());
        // The chat is handed its unread count before the mark-read clears it.
        new OpenChat(getContext(), null).startChat(chat);
        presenter.markChatRead((BinderChatItem) item);
    }

    @Override
    public void showChatItems(List<ChatItem> items) {
        // shown and the adapter are refilled in the same order, which keeps positions aligned.
        shown.clear();
        shown.addAll(items);
        List<String> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (ChatItem item : items) {
            ids.add(item.getBinder().getBinderId());
            // A chat without a title shows its binder id.
            titles.add(item.getTitle() != null ? item.getTitle() : item.getBinder().getBinderId());
        }
        // The conversation manager gets the shown binder ids in list order.
        CoreManager.getInstance().getConversationManager().setBinderIds(ids);
        adapter.clear();
        adapter.addAll(titles);
    }

    /** The landing's conversations tab shows the count on its badge. */
    @Override
    public void showUnreadCount(int count) {
        // Sent as a local broadcast with the count as an int extra; nothing in this fragment
        // updates a view for it.
        Intent intent = new Intent("com.belrazo.ACTION_UNREAD_COUNT_UPDATED");
        intent.putExtra("com.belrazo.EXTRA_UNREAD_COUNT", count);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /** New relations the user has not seen: the landing's inbox dot. */
    @Override
    public void showUnseenBadge(int count) {
        Intent intent = new Intent("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        intent.putExtra("total", count);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void hideUnseenBadge() {
        // Hiding the badge is the same broadcast with a total of 0.
        showUnseenBadge(0);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openCall(MeetImpl meet, Bundle args) {
        MeetLauncher.launch(getContext(), args);
    }

    @Override
    public void openMeet(String meetId) {
        MeetLauncher.launch(getContext(), null);
    }

    @Override
    public void refreshList() {
        // Redraws the rows from the adapter's current titles; shown stays unchanged.
        adapter.notifyDataSetChanged();
    }
}
