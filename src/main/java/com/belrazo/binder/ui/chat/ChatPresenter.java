package com.belrazo.binder.ui.chat;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The chat of one binder: its messages (loaded around an anchor, heard live), sending, and the
 * actions of the message menu.
 */
public interface ChatPresenter extends BasePresenter<ChatView2, UserBinder>, ChatAdapterCallback {

    UserBinder getUserBinder();

    boolean hasSession();

    boolean isSuspended();

    void setActive(boolean active);

    void onViewDestroyed();

    void release();

    void retry();

    /** The message to show when the list loads: by sequence (type names what the sequence counts). */
    void setAnchor(String type, Long sequence);

    void reloadFeeds();

    void loadPreviousFeeds();

    void loadMoreFeeds(boolean toUnread, Integer count, boolean showLatest);

    void loadFeedsFrom(String type, Long sequence);

    void loadLatestFeeds();

    boolean isShowingLatest();

    boolean isDataChanged();

    void setHasNewMessages(boolean hasNewMessages);

    boolean shouldShowUnreadIndicator();

    void updateTime(long time);

    void sendMessage(String text, String json, long expireDuration, String meetId, List<BinderMember> mentions);

    void sendText(String text, List<BinderMember> mentions);

    void sendTextMessage(String text, String json, List<BinderMember> mentions);

    void addComment(ChatMessage feed, String text, List<BinderMember> mentions);

    /** A reply to the feed: a new message with the feed as its parent. */
    void replyTo(ChatMessage feed, String text, List<BinderMember> mentions);

    void addMeetComment(ChatMessage feed, String text, List<BinderMember> mentions);

    void addRelatedComment(ChatMessage feed, String text, List<BinderMember> mentions);

    void sendTypingStatus();

    void setTyping(boolean typing);

    void notifyTyping(boolean typing);

    void onMentionTriggered();

    void sendVoiceMessage(ChatMessage feed, String filePath, long duration, String name);

    void onRecordingStarted(String path);

    void setVoiceButtonPressed(boolean pressed);

    void setFavorite(ChatMessage feed, boolean favorite);

    void finishMeet(MessageParent parent, boolean bookmark);

    void deleteFeed(ChatMessage feed, boolean recall);

    void deleteChatReply(ChatMessage feed);

    void deletePageReply(ChatMessage feed);

    void deletePageComment(ChatMessage feed);

    void deleteTodoReply(ChatMessage feed);

    void deletePages(ChatMessage feed);

    void deleteFlowAttachment(ChatMessage feed);

    void deleteTodoAttachment(ChatMessage feed);

    void deletePureTodo(ChatMessage feed);

    void deleteSignFile(ChatMessage feed);

    void cancelUploading(ChatMessage feed);

    void addTodo(ChatMessage feed, String title, String text);

    void setResourcesToCopy(List<BinderItem2> items);

    /** Copies the resources set to copy into that binder (and folder, when one is named). */
    void copyResourcesTo(String binderId, String folderId);

    /** Sends the text to that binder as the user's message. */
    void copyTextTo(String binderId, String text);

    /** Moves the binder's file into that folder of the binder. */
    void moveResourceTo(String fileId, String folderId);

    boolean canSelectBinder();

    void setItemToForward(Binder4 item);

    void openItem(BinderItem2 item, String action);

    void openBinder(Binder3 binder);

    void saveToFolder(String binderId, BinderFolder folder);

    void saveFiles(String binderId, List<Attachment> files, boolean addAsAnnotation);

    void handleResource(ChatMessage item, Resource resource);

    boolean interceptShare(String objectId, String external, String internal);

    boolean tryShare(int type, String key);

    boolean handleShareError(int status, String reason);

    boolean interceptMemberProfile(BinderMember member);

    boolean isPermissionCheckSkipped();

    boolean isTwoFactorExempt();

    boolean isAddFileAllowed();

    void emailToBinder();

    void linkBotAccount(ChatMessage feed);

    void postbackBot(ChatMessage feed, String prefix, String id, String messageId, String payload);

    void startCall(BinderMember member);
}
