package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Member2;
import com.belrazo.binder.service.BinderApi3;

import java.util.List;

/**
 * The chat screen as its presenter drives it.
 */
public interface ChatView2 {

    /** A voice message is recorded for the feed (a new one of the binder) from now on. */
    void startRecording(ChatMessage feed);

    /** All the loaded messages, oldest first. */
    void setListItems(List<ChatMessage> items);

    /** A page of messages: older ones (isReloaded) go on top, others are added. */
    void onMessagesLoaded(List<ChatMessage> chatMessages, boolean isReloaded, boolean loadPrevious);

    /** Messages added or changed since the list was loaded. */
    void onFeedsChanged(List<ChatMessage> feeds);

    void removeFeeds(List<ChatMessage> feeds);

    void onDocumentsUpdated(List<ChatMessage> chatMessages, boolean isReloaded);

    /** The message the list is to show when it loads (the anchor). */
    void setPendingFeed(ChatMessage feed);

    void scrollToFeed(Attachment3 item, boolean isAnnotation);

    void scrollToBottom();

    boolean isAtBottom();

    void setNewMessageBanner(boolean show, int unread);

    void refreshMessages();

    void refreshAdapter();

    void onRefresh();

    void showProgress();

    void hideProgress();

    void showCopyError();

    void showMoveFailure();

    void onMoveSucceeded(Binder3 object);

    void onResourceCopied(Binder3 binder, boolean fromCopy);

    void resetToggleButton();

    void updateControlVisibility(boolean isShowInput, boolean isShowCreateFlow);

    void setEmptyHeaderVisible(boolean visible);

    void updateBinderHeader(Binder2 binder, boolean isRefreshing);

    void updateMemberList(List<BinderMember> memberList);

    void setMentionItems(List<Member2> mentionUsers);

    void setAdapterListener(BinderApi3.MemberInfo listener);

    /** A member typing in the chat (shown until a while after the time). */
    void scheduleFeedUpdate(BinderMember target, long time);

    /** The member has stopped typing. */
    void onTypingStopped(BinderMember target);

    void onUpdateTime(long time);

    void updateTransactionCount(int count);

    void updatePendingDocuments(int pendingDocumentsCount);

    void showPendingInvites(int pendingInvitesCount);

    void openEmailChat(String email);

    void openFile(String path, String name);

    void openUrl(String url);

    /** A request failed (e.g. 404: what a row names is gone). */
    void onRequestFailed(int errorCode, com.belrazo.binder.model.entity.Binder3 object);

    void shareEntity(BinderItem2 binderItem2, List<Attachment> source, String objectId, String external, String internal);

    void shareFeedToBinder(ChatMessage chatMessage, String external, String internal, String message);

    void onShareRejected(int status, String reason);

    void onShareNotReady(int type, String key);
}
