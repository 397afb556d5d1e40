package com.belrazo.binder.ui.chat;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.data.interactor.BinderFileInteractorImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.api.ChatMessageApi;
import com.belrazo.binder.common.transaction.TransactionsFragment;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.files.pending.PendingDocumentsFragment;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The chat of one binder, through its ChatMessageApi: subscribes to the binder's messages when
 * the view attaches, shows the newest page of them in order once synced (anchored on the message of the anchor's
 * sequence, when one is set), then passes on each message added, changed or removed. Sending,
 * editing, bookmarking and removing go to the same api.
 */
public class ChatPresenterImpl implements ChatPresenter, FilesPresenter {

    private static final String TAG = "ChatPresenterImpl";

    /** Older messages asked for per page. */
    private static final int PAGE_SIZE = 20;

    private static final Comparator<ChatMessage> BY_SEQUENCE = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            return Long.compare(a.getSequence(), b.getSequence());
        }
    };

    private UserBinder userBinder;
    private com.belrazo.binder.service.api.ChatMessageApiImpl api;
    private ChatView2 view;
    private final List<ChatMessage> messages = new ArrayList<>();
    private boolean subscribed;
    private boolean synced;
    private boolean dataChanged;
    private boolean active;
    private boolean hasNewMessages;
    private Long anchorSequence;
    /** The next show brings a row on screen: the view's first show, and one after a new anchor. */
    private boolean focusPending = true;
    private List<BinderItem2> resourcesToCopy;
    private Binder4 itemToForward;

    private final ChatMessageApi.ChatMessageListener listener = new com.belrazo.binder.service.api.ChatMessageApiImpl.TypingListener() {
        /** Another member typing shows in the chat; it goes when the member stops or their message comes. */
        @Override
        public void onTyping(String userId, boolean typing) {
            if (view != null && userId != null && !userId.equals(getCurrentUserId())) {
                BinderMember member = new BinderMember();
                member.setObjectId(getBinderId());
                member.setId(userId);
                if (typing) {
                    view.scheduleFeedUpdate(member, System.currentTimeMillis());
                } else {
                    view.onTypingStopped(member);
                }
            }
        }

        @Override
        public void onMessagesAdded(List<ChatMessage> added) {
            merge(added);
            if (!synced || view == null) {
                return;
            }
            view.onFeedsChanged(added);
            // Their senders no longer type.
            view.onDocumentsUpdated(added, false);
            int fromOthers = 0;
            for (ChatMessage message : added) {
                if (!message.isFromMe()) {
                    fromOthers++;
                }
            }
            // The list follows new rows while it shows its end; otherwise a banner tells of them.
            if (fromOthers > 0 && !(active && view.isAtBottom())) {
                hasNewMessages = true;
                view.setNewMessageBanner(true, fromOthers);
            }
        }

        @Override
        public void onMessagesUpdated(List<ChatMessage> updated) {
            merge(updated);
            if (synced && view != null) {
                view.onFeedsChanged(updated);
            }
        }

        @Override
        public void onMessagesRemoved(List<ChatMessage> removed) {
            messages.removeAll(removed);
            dataChanged = true;
            if (synced && view != null) {
                view.removeFeeds(removed);
            }
        }

        @Override
        public void onSynced() {
            synced = true;
            showMessages();
        }
    };

    /** The user's bookmarked messages: a change to one of this chat's reloads its feeds. */
    private com.belrazo.binder.service.api.FavoritesSyncTask favorites;

    private final com.belrazo.binder.service.api.SyncTask.ItemsListener favoritesListener =
            new com.belrazo.binder.service.api.SyncTask.ItemsListener() {
                @Override
                public void onItemsCreated(List<ChatMessage> items) {
                    onFavoritesChanged(items);
                }

                @Override
                public void onItemsUpdated(List<ChatMessage> items) {
                    onFavoritesChanged(items);
                }

                @Override
                public void onItemsDeleted(List<ChatMessage> items) {
                    onFavoritesChanged(items);
                }
            };

    private void onFavoritesChanged(List<ChatMessage> items) {
        for (ChatMessage favorite : items) {
            for (ChatMessage message : messages) {
                if (favorite.getId() != null && favorite.getId().equals(message.getId())) {
                    reloadFeeds();
                    return;
                }
            }
        }
    }

    @Override
    public void initialize(UserBinder binder) {
        userBinder = binder;
        api = new com.belrazo.binder.service.api.ChatMessageApiImpl(binder.getBinderId());
    }

    @Override
    public void attachView(ChatView2 view) {
        this.view = view;
        if (!subscribed) {
            subscribed = true;
            BinderObject binder = new BinderObject();
            binder.setObjectId(userBinder.getBinderId());
            // The newest page (unread ones before it load back from the unread banner); all of
            // them when anchored on one.
            api.setFirstPage(anchorSequence != null ? null : Integer.valueOf(PAGE_SIZE));
            api.addListener(binder, listener);
            com.belrazo.binder.model.entity.BaseMember me = new com.belrazo.binder.model.entity.BaseMember();
            me.setObjectId(getCurrentUserId());
            favorites = new com.belrazo.binder.service.api.FavoritesSyncTask();
            favorites.start(me, "favorites", favoritesListener, null);
        } else if (synced) {
            focusPending = true;
            showMessages();
        }
        loadBanners();
    }

    /**
     * The banners' counts, from the binder as the server holds it (RETRIEVE_LIST "chat_banners"):
     * its invites waiting for approval, documents waiting for a signature and open transactions.
     */
    private void loadBanners() {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(getBinderId());
        req.addDataItem("property", "chat_banners");
        SdkProvider.getBinderSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Log.w(TAG, "loadBanners: {} {}", status.getErrorCode(), status.getErrorMessage());
                    return;
                }
                if (view == null || !(userBinder instanceof Binder3)) {
                    return;
                }
                view.showPendingInvites(PendingInvitesFragment.pendingMembers(getBinderId()).size());
                view.updatePendingDocuments(PendingDocumentsFragment.pendingFiles((Binder3) userBinder).size());
                view.updateTransactionCount(TransactionsFragment.openTransactions(getBinderId()).size());
                Binder2 binder = new Binder2();
                binder.setObjectId(getBinderId());
                view.updateBinderHeader(binder, false);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onViewDestroyed() {
        view = null;
    }

    @Override
    public void cleanup() {
        release();
    }

    @Override
    public void release() {
        if (api != null) {
            api.cleanup();
        }
        if (favorites != null) {
            favorites.cleanup();
            favorites = null;
        }
        subscribed = false;
        synced = false;
        messages.clear();
    }

    @Override
    public void retry() {
        reloadFeeds();
    }

    /**
     * The loaded messages to the view, with the one it is to show on its first show (or after a new
     * anchor): the anchor's message, else (no anchor, or none of that sequence) the first unread
     * one. Later shows (a reload) name none, so the list keeps the user's place.
     */
    private void showMessages() {
        if (view == null) {
            return;
        }
        ChatMessage focus = null;
        if (focusPending) {
            focus = anchorSequence != null ? messageAt(anchorSequence) : null;
            if (focus == null) {
                focus = firstUnread();
            }
            focusPending = false;
        }
        view.setPendingFeed(focus);
        dataChanged = false;
        view.setListItems(new ArrayList<>(messages));
        // The binder is loaded: the chat's input and its add button are ready (a chat is no flow).
        view.updateControlVisibility(true, false);
    }

    private ChatMessage messageAt(long sequence) {
        for (ChatMessage message : messages) {
            if (message.getSequence() == sequence) {
                return message;
            }
        }
        return null;
    }

    /** The first of the binder's unread messages (its last unread-count messages of others), or null. */
    private ChatMessage firstUnread() {
        int unread = userBinder.getUnreadFeedCount();
        for (int i = messages.size() - 1; i >= 0 && unread > 0; i--) {
            if (!messages.get(i).isFromMe() && --unread == 0) {
                return messages.get(i);
            }
        }
        return null;
    }

    /** Adds the messages not held yet, keeping sequence order. */
    private void merge(Collection<ChatMessage> list) {
        for (ChatMessage message : list) {
            if (!messages.contains(message)) {
                messages.add(message);
            }
        }
        Collections.sort(messages, BY_SEQUENCE);
        dataChanged = true;
    }

    @Override
    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public String getCurrentUserId() {
        return SdkProvider.getBinderSdk().getUserId();
    }

    @Override
    public String getBinderId() {
        return userBinder == null ? null : userBinder.getBinderId();
    }

    @Override
    public boolean hasSession() {
        return getCurrentUserId() != null;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setAnchor(String type, Long sequence) {
        anchorSequence = sequence;
        focusPending = focusPending || sequence != null;
    }

    @Override
    public void reloadFeeds() {
        api.fetchMessages(new BaseApi.Callback<Collection<ChatMessage>>() {
            @Override
            public void onCompleted(Collection<ChatMessage> result) {
                messages.clear();
                merge(result);
                showMessages();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "reloadFeeds: {} {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void loadPreviousFeeds() {
        loadMoreFeeds(false, PAGE_SIZE, false);
    }

    /** The page of messages before the first loaded one (count of them, or a page). */
    @Override
    public void loadMoreFeeds(final boolean toUnread, Integer count, boolean showLatest) {
        Long before = messages.isEmpty() ? null : messages.get(0).getSequence();
        api.fetchMessagesPage(before, null, count == null || count <= 0 ? PAGE_SIZE : count,
                new BaseApi.Callback<Collection<ChatMessage>>() {
                    @Override
                    public void onCompleted(Collection<ChatMessage> result) {
                        merge(result);
                        if (view != null) {
                            view.onMessagesLoaded(new ArrayList<>(result), true, !toUnread);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.w(TAG, "loadMoreFeeds: {} {}", errorCode, errorMessage);
                    }
                });
    }

    @Override
    public void loadFeedsFrom(String type, Long sequence) {
        setAnchor(type, sequence);
    }

    @Override
    public void loadLatestFeeds() {
        reloadFeeds();
    }

    /** The newest messages show unless the chat is anchored on one. */
    @Override
    public boolean isShowingLatest() {
        return anchorSequence == null;
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setHasNewMessages(boolean hasNewMessages) {
        this.hasNewMessages = hasNewMessages;
    }

    /** No unread banner while the chat is anchored on a message or new ones are announced. */
    @Override
    public boolean shouldShowUnreadIndicator() {
        return anchorSequence == null && !hasNewMessages;
    }

    @Override
    public void updateTime(long time) {
        if (view != null) {
            view.onUpdateTime(time);
        }
    }

    @Override
    public void sendMessage(String text, String json, long expireDuration, String meetId, List<BinderMember> mentions) {
        Log.i(TAG, "sendMessage: binder={}, mentions={}", getBinderId(), mentions == null ? 0 : mentions.size());
        api.sendMessage(new ChatMessage(), text, null, userIds(mentions), logging("sendMessage"));
    }

    /** The ids of the mentioned members (their item ids: the users). */
    private static List<String> userIds(List<BinderMember> mentions) {
        List<String> ids = new ArrayList<>();
        if (mentions != null) {
            for (BinderMember member : mentions) {
                ids.add(member.getId());
            }
        }
        return ids;
    }

    @Override
    public void sendText(String text, List<BinderMember> mentions) {
        sendMessage(text, null, 0L, null, mentions);
    }

    @Override
    public void sendTextMessage(String text, String json, List<BinderMember> mentions) {
        sendMessage(text, json, 0L, null, mentions);
    }

    /** The edited text of the feed (a reply goes through replyTo). */
    @Override
    public void addComment(ChatMessage feed, String text, List<BinderMember> mentions) {
        api.updateMessage(feed, text, 0L, null, logging("addComment"));
    }

    @Override
    public void replyTo(ChatMessage feed, String text, List<BinderMember> mentions) {
        api.sendMessage(new ChatMessage(), text, feed.getId(), userIds(mentions), logging("replyTo"));
    }

    @Override
    public void addMeetComment(ChatMessage feed, String text, List<BinderMember> mentions) {
        api.updateMessage(feed, text, 0L, feed.getStringProperty("meet_id"), logging("addMeetComment"));
    }

    @Override
    public void addRelatedComment(ChatMessage feed, String text, List<BinderMember> mentions) {
        addComment(feed, text, mentions);
    }

    @Override
    public void sendTypingStatus() {
        setTyping(true);
    }

    /** The binder's other members hear that the user types (or has stopped). */
    @Override
    public void setTyping(boolean typing) {
        Log.d(TAG, "typing: {} in {}", typing, getBinderId());
        api.sendTyping(typing, logging("setTyping", false));
    }

    @Override
    public void notifyTyping(boolean typing) {
        setTyping(typing);
    }

    /** The binder's members are offered for the mention. */
    @Override
    public void onMentionTriggered() {
        if (view != null && userBinder != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(userBinder.getBinderId());
            view.updateMemberList(binder.getMembers(false));
        }
    }

    /** The recording goes up as the binder's voice message: an audio file of that duration. */
    @Override
    public void sendVoiceMessage(ChatMessage feed, String filePath, long duration, String name) {
        Log.i(TAG, "sendVoiceMessage: {} ({} ms)", filePath, duration);
        com.belrazo.binder.service.interactor.FileCreatorImpl creator = new com.belrazo.binder.service.interactor.FileCreatorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        creator.setBinder(binder);
        creator.uploadResourceFile(null, filePath, name, "audio", duration, false, null);
    }

    /** The voice message being recorded belongs to this binder; the view records for it from now on. */
    @Override
    public void onRecordingStarted(String path) {
        Log.d(TAG, "onRecordingStarted: {}", path);
        if (view != null) {
            ChatMessage feed = new ChatMessage();
            feed.setObjectId(getBinderId());
            view.startRecording(feed);
        }
    }

    /** While the voice button is held the user composes a message: the other members hear it as typing. */
    @Override
    public void setVoiceButtonPressed(boolean pressed) {
        setTyping(pressed);
    }

    @Override
    public void setFavorite(ChatMessage feed, boolean favorite) {
        api.setFavorite(feed, favorite, logging("setFavorite"));
    }

    /** Bookmarks (or not) the feed a reply answers. */
    @Override
    public void finishMeet(MessageParent parent, boolean bookmark) {
        if (parent == null) {
            return;
        }
        ChatMessage feed = new ChatMessage();
        feed.setObjectId(parent.getObjectId());
        feed.setId(parent.getId());
        setFavorite(feed, bookmark);
    }

    @Override
    public void deleteFeed(ChatMessage feed, boolean recall) {
        api.removeMessage(feed, logging("deleteFeed"));
    }

    @Override
    public void deleteChatReply(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePageReply(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePageComment(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteTodoReply(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePages(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteFlowAttachment(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteTodoAttachment(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deletePureTodo(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void deleteSignFile(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    @Override
    public void cancelUploading(ChatMessage feed) {
        deleteFeed(feed, false);
    }

    /** A to-do of the binder named by the title, with the message's text as its note. */
    @Override
    public void addTodo(ChatMessage feed, String title, String text) {
        com.belrazo.binder.service.TodoManager todos = new com.belrazo.binder.service.TodoManager();
        BinderObject binder = new BinderObject();
        binder.setId(getBinderId());
        todos.init(binder, null);
        todos.createTodo(title, text, null, logging("addTodo"));
    }

    @Override
    public void setResourcesToCopy(List<BinderItem2> items) {
        resourcesToCopy = items;
    }

    @Override
    public void copyResourcesTo(String binderId, String folderId) {
        if (resourcesToCopy == null || binderId == null) {
            return;
        }
        List<BinderFile> files = new ArrayList<>();
        for (BinderItem2 item : resourcesToCopy) {
            BinderFile file = new BinderFile();
            file.setBinderId(getBinderId());
            file.setId(item.getId());
            files.add(file);
        }
        final UserBinder target = new UserBinder();
        target.setBinderId(binderId);
        BinderFolder folder = null;
        if (folderId != null) {
            folder = new BinderFolder();
            folder.setObjectId(binderId);
            folder.setId(folderId);
        }
        final BinderFileInteractorImpl copier = new BinderFileInteractorImpl();
        copier.init(target, folderId, null);
        copier.copyPages(files, getBinderId(), folder, null, false, false,
                new com.belrazo.binder.data.interactor.Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                copier.cleanup();
                onCopied(target.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "copyResourcesTo: {} {}", errorCode, errorMessage);
                copier.cleanup();
                if (view != null) {
                    view.showCopyError();
                }
            }
        });
        resourcesToCopy = null;
    }

    /** The view hears of a copy to that binder; one saved within this chat has no other chat to go to. */
    private void onCopied(String binderId) {
        if (view != null) {
            Binder3 binder = new Binder3();
            binder.setObjectId(getCurrentUserId());
            binder.setId(binderId);
            view.onResourceCopied(binder, binderId.equals(getBinderId()));
        }
    }

    /** The text goes to that binder as the user's message, as a copied file does. */
    @Override
    public void copyTextTo(final String binderId, String text) {
        final BaseApi.Callback<Void> failure = logging("copyTextTo");
        new com.belrazo.binder.service.api.ChatMessageApiImpl(binderId).sendMessage(new ChatMessage(), text, null, null,
                new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        onCopied(binderId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        failure.onError(errorCode, errorMessage);
                    }
                });
    }

    @Override
    public void moveResourceTo(String fileId, String folderId) {
        if (fileId == null) {
            return;
        }
        BinderFile file = new BinderFile();
        file.setBinderId(getBinderId());
        file.setId(fileId);
        BinderFolder folder = null;
        if (folderId != null) {
            folder = new BinderFolder();
            folder.setObjectId(getBinderId());
            folder.setId(folderId);
        }
        final UserBinder binder = new UserBinder();
        binder.setBinderId(getBinderId());
        final BinderFileInteractorImpl mover = new BinderFileInteractorImpl();
        mover.init(binder, folderId, null);
        mover.movePages(Collections.singletonList(file), folder,
                new com.belrazo.binder.data.interactor.Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                mover.cleanup();
                if (view != null) {
                    Binder3 moved = new Binder3();
                    moved.setBinderId(binder.getBinderId());
                    view.onMoveSucceeded(moved);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "moveResourceTo: {} {}", errorCode, errorMessage);
                mover.cleanup();
                if (view != null) {
                    view.showMoveFailure();
                }
            }
        });
    }

    @Override
    public boolean canSelectBinder() {
        return true;
    }

    @Override
    public void setItemToForward(Binder4 item) {
        itemToForward = item;
    }

    /**
     * Action "open" (a tap on the row): a link opens at its address, a file at its download address
     * in the device's viewer; a file that is gone (removed, or with no address) is reported as not
     * found. Without an action (the message menu's share): to another app through the system's
     * chooser.
     */
    @Override
    public void openItem(BinderItem2 item, String action) {
        Log.i(TAG, "openItem: {} {}", item == null ? null : item.getId(), action);
        if (item == null || view == null) {
            return;
        }
        String url = item.getStringProperty("url");
        if (!"open".equals(action)) {
            view.shareEntity(item, null, getBinderId(), null, null);
        } else if (item.getBooleanProperty("is_deleted") || url == null) {
            view.onRequestFailed(404, null);
        } else if ("link".equals(item.getStringProperty("type"))) {
            view.openUrl(url);
        } else {
            view.openFile(url, item.getStringProperty("name"));
        }
    }

    /** Another chat named to open in this one's place opens on its own screen. */
    @Override
    public void openBinder(Binder3 binder) {
        Log.i(TAG, "openBinder: {}", binder == null ? null : binder.getBinderId());
        if (binder != null && binder.getBinderId() != null && !binder.getBinderId().equals(getBinderId())) {
            new com.belrazo.mepsdk.domain.OpenChat(com.belrazo.binder.ui.app.AppEnvironment.getAppContext(), null).startChat(binder);
        }
    }

    /** The resources set to copy go in that folder of the binder. */
    @Override
    public void saveToFolder(String binderId, BinderFolder folder) {
        copyResourcesTo(binderId, folder == null ? null : folder.getId());
    }

    /** The files go in the binder's files. */
    @Override
    public void saveFiles(String binderId, List<Attachment> files, boolean addAsAnnotation) {
        setResourcesToCopy(new ArrayList<BinderItem2>(files));
        copyResourcesTo(binderId, null);
    }

    /** A message's resource is shared as its file. */
    @Override
    public void handleResource(ChatMessage item, Resource resource) {
        Log.i(TAG, "handleResource: {}", item == null ? null : item.getId());
        openItem(resource == null ? null : resource.getFile(), null);
    }

    @Override
    public boolean interceptShare(String objectId, String external, String internal) {
        return false;
    }

    @Override
    public boolean tryShare(int type, String key) {
        return true;
    }

    @Override
    public boolean handleShareError(int status, String reason) {
        return false;
    }

    @Override
    public boolean interceptMemberProfile(BinderMember member) {
        return false;
    }

    @Override
    public boolean isPermissionCheckSkipped() {
        return false;
    }

    /**
     * The host app adds the files itself (its chat controller has a listener for it), so no second
     * factor is asked here; otherwise the chat's own panel adds them, after the host's 2FA check.
     */
    @Override
    public boolean isTwoFactorExempt() {
        Object controller = com.belrazo.sdk.common.impl.ActionListenerManager.getInstance()
                .getObject(getBinderId(), "ChatController");
        return controller instanceof com.belrazo.sdk.chat.impl.ChatControllerImpl
                && ((com.belrazo.sdk.chat.impl.ChatControllerImpl) controller).getAddFilesActionListener() != null;
    }

    @Override
    public boolean isAddFileAllowed() {
        return true;
    }

    /** Opens the binder's e-mail address. */
    @Override
    public void emailToBinder() {
        if (view != null) {
            Binder2 binder = new Binder2();
            binder.setObjectId(getBinderId());
            view.openEmailChat(binder.getEmail());
        }
    }

    @Override
    public void linkBotAccount(ChatMessage feed) {
        Log.i(TAG, "linkBotAccount: {}", feed == null ? null : feed.getId());
        sendBotRequest(botRequest("BOT_ACCOUNT_LINK", feed));
    }

    @Override
    public void postbackBot(ChatMessage feed, String prefix, String id, String messageId, String payload) {
        Log.i(TAG, "postbackBot: {} {}", feed == null ? null : feed.getId(), id);
        Request req = botRequest("BOT_POSTBACK", feed);
        req.addDataItem("button_id", id);
        req.addDataItem("prefix", prefix);
        req.addDataItem("message_id", messageId);
        req.addDataItem("payload", payload);
        sendBotRequest(req);
    }

    /** A request about a bot button of the feed (the binder as object, the feed as item). */
    private static Request botRequest(String type, ChatMessage feed) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        return req;
    }

    /** An answer that carries a link (an account link's: the page that links the account) opens it. */
    private void sendBotRequest(final Request req) {
        SdkProvider.getBinderSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Log.w(TAG, "{}: {} {}", req.getType(), status.getErrorCode(), status.getErrorMessage());
                } else if (view != null && status.getContent() != null && status.getContent().has("url")) {
                    view.openUrl(status.getContent().getString("url"));
                }
            }
        });
    }

    @Override
    /** Calls the member back: a 1:1 audio call that rings them, shown on the meet screen. */
    public void startCall(final BinderMember member) {
        Log.i(TAG, "startCall: {}", member == null ? null : member.getId());
        com.belrazo.binder.ui.call.CallOptions.Request request = new com.belrazo.binder.ui.call.CallOptions.Request();
        request.binder = userBinder;
        final com.belrazo.sdk.common.impl.UserImpl peer = new com.belrazo.sdk.common.impl.UserImpl(member);
        com.belrazo.binder.ui.meet.MeetManager.getInstance().startCall(null, peer, request,
                new com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk2.meet.CallSession>() {
                    @Override
                    public void onCompleted(com.belrazo.sdk2.meet.CallSession session) {
                        com.belrazo.binder.ui.call.session.CallManager.getInstance().setSession(session);
                        android.os.Bundle args = new android.os.Bundle();
                        args.putParcelable("call_peer_user", peer);
                        com.belrazo.binder.ui.common.MeetLauncher.launch(
                                com.belrazo.binder.ui.app.AppEnvironment.getAppContext(), args);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.w(TAG, "startCall: {} {}", errorCode, errorMessage);
                    }
                });
    }

    /** Logs the answer; a refused request shows the chat's error. */
    private <T> BaseApi.Callback<T> logging(final String what) {
        return logging(what, true);
    }

    /** Logs the answer; a refused request the user asked for shows the chat's error (a typing notice's doesn't). */
    private <T> BaseApi.Callback<T> logging(final String what, final boolean asked) {
        return new BaseApi.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                Log.d(TAG, "{}: done", what);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "{}: {} {}", what, errorCode, errorMessage);
                if (view != null && asked) {
                    view.onRequestFailed(errorCode, null);
                }
            }
        };
    }
}
