/*
 * Commands the chat list screen sends its presenter: lifecycle (bindView, setVisible, detach,
 * cleanup), filtering, and per-row actions on chats and meets.
 */
package com.belrazo.mepsdk.p;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the chat list screen asks of its presenter.
 */
interface ChatListPresenterView {
    boolean isStarredEnabled();

    void refresh();

    void cleanup();

    void setVisible(boolean visible);

    void starChat(BinderChatItem item);

    void unstarChat(BinderChatItem item);

    void setFilter(ChatItemFilter filter);

    void acceptMeet(MeetChatItem item);

    void declineChat(MeetChatItem item);

    void markChatRead(BinderChatItem item);

    void joinMeet(UserBinder binder);

    void joinScheduledMeet(UserBinder binder);

    void bindView(ChatListView view);

    void detach();
}
