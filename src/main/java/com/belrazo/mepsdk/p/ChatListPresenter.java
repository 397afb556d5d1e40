/*
 * Keeps a sorted set of chat items built from the user's binders and pushes a filtered copy of it
 * to a bound ChatListView. Binder create, update and delete events from the interactor listener
 * change the set and redraw the view. Relation cache events only recompute the unseen badge. The
 * constructor registers the three listeners, bindView loads the initial list, and cleanup or
 * detach unregisters them. User actions such as star, accept, decline, mark read and join call the
 * interactor or MeetManager and show progress until the callback returns. Every view call is
 * guarded by a null check, so callbacks that arrive after cleanup do nothing to a view.
 */
package com.belrazo.mepsdk.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.sdk.common.impl.InteractorFactory.UserBindersInteractor;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.core.EntityListener;
import com.belrazo.core.EntityStore;
import com.belrazo.core.RelationCache;
import com.belrazo.mepsdk.ObservableFlags;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

class ChatListPresenter implements ChatListPresenterView {
    private static final String TAG = "i";

    private final UserBindersInteractor.Listener userBindersListener =
            new UserBindersInteractor.Listener() {
                // When the observable flag is on, observable binders are skipped, the same rule
                // bindView uses. The TreeSet places each new item with itemComparator, and an item
                // that compares as 0 to one already present is not added.
                private void addItems(List<UserBinder> binders) {
                    for (UserBinder binder : binders) {
                        if (ObservableFlags.isNotifyFlagOn()) {
                            if (binder.isObservable()) {
                                continue;
                            }
                        }

                        ChatItem item = ChatItem.of(binder);
                        items.add(item);
                    }
                }

                // Matches entries by binder equality while walking the whole set, so removal does
                // not depend on the comparator finding the entry. It stops after the first match
                // for each binder, because the set holds at most one item per binder.
                private void removeItems(List<UserBinder> binders) {
                    for (UserBinder binder : binders) {
                        for (Iterator<ChatItem> itemIterator = items.iterator();
                                itemIterator.hasNext(); ) {
                            ChatItem item = itemIterator.next();
                            if (!item.isBinder(binder)) {
                                continue;
                            }

                            itemIterator.remove();
                            break;
                        }
                    }
                }

                @Override
                public void onBindersCreated(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersCreated: " + binders);
                    addItems(binders);
                    updateView();
                }

                @Override
                public void onBindersUpdated(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersUpdated: " + binders);
                    /*
                     * First remove the original binders, and then add them to keep the item order.
                     */
                    removeItems(binders);
                    addItems(binders);
                    updateView();
                }

                @Override
                public void onBindersDeleted(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersDeleted: " + binders);
                    removeItems(binders);
                    updateView();
                }
            };

    /**
     * Any relation change, whatever its content, only recounts the unseen badge from the full
     * cache.
     */
    private final EntityListener<Relation> binderListener =
            new EntityListener<Relation>() {

                @Override
                public void onCreated(Collection<Relation> relations) {
                    updateBadge();
                }

                @Override
                public void onUpdated(Collection<Relation> relations) {
                    updateBadge();
                }

                @Override
                public void onDeleted(Collection<Relation> relations) {
                    updateBadge();
                }
            };

    /**
     * Orders the list: meet items before binder items. Started meets come before unstarted ones,
     * and each group runs from latest to earliest start or scheduled time. Binder items put
     * starred ones first, then newest last activity first. Because the TreeSet treats 0 as a
     * duplicate, distinct items with equal keys fall through to tieBreak. A result of 0 is meant
     * only for equal items.
     */
    private final Comparator<ChatItem> itemComparator =
            new Comparator<ChatItem>() {

                @Override
                public int compare(ChatItem item1, ChatItem item2) {
                    if (item1.equals(item2)) {
                        return 0;
                    } else if (item1.isMeet()) {
                        if (item2.isMeet()) {
                            return compareMeetItems((MeetChatItem) item1, (MeetChatItem) item2);
                        } else {
                            return -1;
                        }
                    } else if (item2.isMeet()) {
                        return 1;
                    } else {
                        return compareBinderItems((BinderChatItem) item1, (BinderChatItem) item2);
                    }
                }

                private int compareMeetItems(MeetChatItem item1, MeetChatItem item2) {
                    if (item1.isStarted()) {
                        if (item2.isStarted()) {
                            long t1 = item1.getStartTime();
                            long t2 = item2.getStartTime();
                            // Descending order: a start time of 500 against 300 returns -1, so the
                            // 500 meet is listed first.
                            if (t1 > t2) {
                                return -1;
                            } else if (t1 == t2) {
                                return tieBreak(item1, item2);
                            } else {
                                return 1;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        if (item2.isStarted()) {
                            return 1;
                        }

                        long t1 = item1.getScheduledTime();
                        long t2 = item2.getScheduledTime();
                        if (t1 > t2) {
                            return -1;
                        } else if (t1 == t2) {
                            return tieBreak(item1, item2);
                        } else {
                            return 1;
                        }
                    }
                }

                private int compareBinderItems(BinderChatItem item1, BinderChatItem item2) {
                    // Starred chats come first.
                    if (item1.isFavorite() != item2.isFavorite()) {
                        // Example: a starred chat with older activity still sorts above an
                        // unstarred chat with newer activity.
                        return item1.isFavorite() ? -1 : 1;
                    }
                    long t1 = item1.getLastActivityTime();
                    long t2 = item2.getLastActivityTime();
                    if (t1 > t2) {
                        return -1;
                    }

                    if (t1 == t2) {
                        return tieBreak(item1, item2);
                    }

                    return 1;
                }

                /** Items of equal time are told apart by binder id, so the set keeps both. */
                private int tieBreak(ChatItem item1, ChatItem item2) {
                    // Ids are compared as text, so an id of 10 sorts before an id of 9.
                    return String.valueOf(item1.getBinder().getBinderId())
                            .compareTo(String.valueOf(item2.getBinder().getBinderId()));
                }
            };

    /**
     * Forwards foreground refresh ticks to the view, and does nothing while no view is bound.
     */
    private final ForegroundMonitor.Listener refreshListener =
            new ForegroundMonitor.Listener() {

                @Override
                public void onRefresh() {
                    if (view != null) {
                        view.refreshList();
                    }
                }
            };

    /**
     * Holds every binder that passed the observable check, unfiltered. It is kept sorted by
     * itemComparator, not by insertion.
     */
    private final TreeSet<ChatItem> items = new TreeSet<>(itemComparator);
    private final UserBindersInteractor userBindersInteractor;
    private ChatListView view = null;
    private final RelationCache binderCache;
    /**
     * When null, updateView shows all items.
     */
    private ChatItemFilter filter = null;

    /**
     * Registers listeners that must be undone in cleanup. ForegroundMonitor.register pairs with
     * the release call there.
     */
    ChatListPresenter() {
        userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.setListener(userBindersListener);

        binderCache = EntityStore.getInstance().getRelationCache();
        binderCache.addListener(binderListener);

        ForegroundMonitor.register(refreshListener);
    }

    /**
     * The unread count is refreshed before the list. The view receives a new list, not the live
     * set, so later changes to items do not alter what it holds.
     */
    private void updateView() {
        if (view == null) {
            return;
        }

        updateUnreadCount();

        List<ChatItem> filteredItems;

        if (filter != null) {
            filteredItems = new ArrayList<>();
            for (ChatItem item : items) {
                if (!filter.accept(item)) {
                    continue;
                }

                filteredItems.add(item);
            }
        } else {
            filteredItems = new ArrayList<>(items.size());
            filteredItems.addAll(items);
        }

        view.showChatItems(filteredItems);
    }

    /**
     * Sums over all items, including those the current filter hides. The cast relies on every
     * non-meet item being a BinderChatItem, as ChatItem.of builds them.
     */
    private void updateUnreadCount() {
        if (view == null) {
            return;
        }

        int count = 0;
        for (ChatItem item : items) {
            if (item.isMeet()) {
                continue;
            }

            count += ((BinderChatItem) item).getUnreadCount();
        }

        view.showUnreadCount(count);
    }

    @Override
    public boolean isStarredEnabled() {
        return ProfileInteractorImpl.getInstance().getCurrentUser().isStarEnabled();
    }

    @Override
    public void refresh() {
        // Recomputes only the badge. The chat list itself is not reloaded here.
        updateBadge();
    }

    @Override
    public void cleanup() {
        // Clearing the view first makes any callback still pending skip its view calls.
        view = null;

        binderCache.removeListener(binderListener);

        userBindersInteractor.cleanup();

        items.clear();

        ForegroundMonitor.release();
    }

    @Override
    public void setVisible(boolean visible) {
        // The monitor may be absent, so the foreground state is only set when an instance exists.
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        if (monitor != null) {
            monitor.setForeground(visible);
        }

        if (visible) {
            // Becoming visible clears every notification from BinderNotificationManager, not just
            // those for chats in this list.
            BinderNotificationManager.getInstance().cancelAll();
        }
    }

    private void showLoading() {
        if (view != null) {
            view.showProgress();
        }
    }

    private void updateBadge() {
        if (view == null) {
            return;
        }

        int numUnseenChats = 0;
        for (Relation relation : binderCache.getRelations()) {
            // Counts relations that are still in their initial status and have not been seen. A
            // count of 0 hides the badge instead of showing zero.
            if (relation.getStatus() == Relation.STATUS_INITIAL && !relation.isSeen()) {
                numUnseenChats++;
            }
        }

        if (numUnseenChats > 0) {
            view.showUnseenBadge(numUnseenChats);
        } else {
            view.hideUnseenBadge();
        }
    }

    @Override
    public void starChat(BinderChatItem item) {
        // The callback only hides progress and logs the result. Nothing in this method changes
        // items. The same holds for the other chat actions below.
        showLoading();

        final UserBinder binder = item.getBinder();
        userBindersInteractor.setFavorite(binder, true, new BaseApi.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                hideLoading();
                Log.i(TAG, "Star chat[id={}] successfully!", binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                Log.i(TAG, "Star chat[id={}] failed!", binder.getId());
            }
        });
    }

    @Override
    public void setFilter(ChatItemFilter filter) {
        // Compares by reference. Passing the same filter instance again does not redraw, while a
        // different instance always does.
        if (this.filter != filter) {
            this.filter = filter;
            updateView();
        }
    }

    @Override
    public void acceptMeet(MeetChatItem item) {
        showLoading();

        final UserBinder binder = item.getBinder();
        userBindersInteractor.acceptInvitation(binder, new BaseApi.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                hideLoading();
                Log.i(TAG, "Accept meet[id={}] successfully!", binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                Log.i(TAG, "Accept meet[id={}] failed!", binder.getId());
            }
        });
    }

    private void hideLoading() {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void declineChat(MeetChatItem item) {
        showLoading();

        final UserBinder binder = item.getBinder();
        userBindersInteractor.declineInvitation(binder, new BaseApi.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                hideLoading();
                Log.i(TAG, "Decline chat[id={}] successfully!", binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                Log.i(TAG, "Decline chat[id={}] failed!", binder.getId());
            }
        });
    }

    @Override
    public void markChatRead(BinderChatItem item) {
        showLoading();

        final UserBinder binder = item.getBinder();
        userBindersInteractor.markAsRead(binder, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideLoading();
                Log.i(TAG, "Mark chat[id={}] as read successfully!", binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                Log.i(TAG, "Mark chat[id={}] as read failed!", binder.getId());
            }
        });

        // Notifications are cancelled right away, before the server confirms the read, and stay
        // cancelled even if the request fails.
        BinderNotificationManager.getInstance().cancelNotifications(binder.getId());
    }

    @Override
    public void unstarChat(BinderChatItem item) {
        showLoading();

        final UserBinder binder = item.getBinder();
        userBindersInteractor.setFavorite(binder, false, new BaseApi.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                hideLoading();
                Log.i(TAG, "Unstar chat[id={}] successfully!", binder.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                Log.i(TAG, "Unstar chat[id={}] failed!", binder.getId());
            }
        });
    }

    @Override
    public void joinMeet(final UserBinder binder) {
        // While the device is in a phone call, an error is shown and no progress or join is
        // started.
        if (MimeTypes.isInPhoneCall(AppEnvironment.getContext())) {
            Log.w(TAG, "joinMeet: in system phone call, cannot start/join call");

            if (view != null) {
                view.showError(AppEnvironment.getString(R.string.Unable_to_access_microphone));
            }

            return;
        }

        showLoading();

        final MeetImpl meet = new MeetImpl(binder);
        MeetManager.getInstance().joinAudioCall(meet,
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        Log.i(TAG, "joinAudioCall: completed");
                        // The session is stored before the call screen opens. The peer user is
                        // built from the binder's owner member and passed under the call_peer_user
                        // key.
                        CallManager.getInstance().setSession(session);
                        hideLoading();
                        Bundle args = new Bundle();
                        args.putParcelable("call_peer_user", new UserImpl(binder.getOwnerMember()));
                        if (view != null) {
                            view.openCall(meet, args);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        hideLoading();
                    }
                });
    }

    @Override
    public void joinScheduledMeet(UserBinder binder) {
        // Returns with no progress shown if a meet is already running or the binder has no meet
        // id.
        if (MeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId" + binder.getMeetId());
        if (TextUtils.isEmpty(binder.getMeetId())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        MeetManager
                .getInstance()
                .joinMeetById(
                        binder.getMeetId(),
                        new MeetManager.MeetJoinCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // Opens the meet with the string returned on success. Errors only
                                // hide progress, and meet info updates are ignored.
                                if (view != null) {
                                    view.openMeet(s);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onInfo(MeetManager.MeetInfo meetInfo) {}
                        },
                        null);
    }

    @Override
    public void bindView(ChatListView view) {
        // Binding a view starts a fresh load every time. Progress stays visible until the retrieve
        // callback hides it.
        this.view = view;

        if (this.view != null) {
            this.view.showProgress();
        }

        updateBadge();

        Log.d(TAG, "retrieve UserBinder list...");
        userBindersInteractor.retrieveBinders(
                false,
                new BaseApi.Callback<Collection<UserBinder>>() {
                    @Override
                    public void onCompleted(Collection<UserBinder> result) {
                        Log.d(
                                TAG,
                                "retrieve UserBinder list successfully, size = {}",
                                result.size());
                        // The set is rebuilt from the full result instead of merged, so items
                        // dropped since the last load disappear. Observable binders are filtered
                        // the same way as in addItems.
                        items.clear();
                        for (UserBinder binder : result) {
                            if (ObservableFlags.isNotifyFlagOn()) {
                                if (binder.isObservable()) {
                                    continue;
                                }
                            }

                            ChatItem item = ChatItem.of(binder);
                            items.add(item);
                        }

                        updateView();

                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        Log.i(
                                TAG,
                                "retrieve UserBinder list failed: code = {}, msg = {}",
                                errorCode,
                                errMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void detach() {
        // Detaching does the same as cleanup, so the presenter cannot be bound again afterwards.
        cleanup();
    }
}
