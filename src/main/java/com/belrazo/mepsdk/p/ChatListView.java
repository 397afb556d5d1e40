/*
 * Calls the presenter makes on the chat list screen: items, counts, progress, the unseen badge,
 * errors, and opening a call or meet.
 */
package com.belrazo.mepsdk.p;

import android.os.Bundle;

import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.List;

/**
 * What ChatListPresenter shows on the chat list screen.
 */
interface ChatListView {
    void showChatItems(List<ChatItem> items);

    void showUnreadCount(int count);

    void showProgress();

    void hideProgress();

    void showUnseenBadge(int count);

    void hideUnseenBadge();

    void showError(String message);

    void openCall(MeetImpl meet, Bundle args);

    void openMeet(String meetId);

    void refreshList();
}
