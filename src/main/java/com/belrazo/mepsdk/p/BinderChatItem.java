package com.belrazo.mepsdk.p;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A conversation in the chat list, ordered by its last activity.
 */
class BinderChatItem extends ChatItem {

    BinderChatItem(UserBinder binder) {
        super(binder);
    }

    @Override
    boolean isMeet() {
        return false;
    }

    long getLastActivityTime() {
        return binder.getLastActivityTime();
    }

    int getUnreadCount() {
        return binder.getUnreadFeedCount();
    }

    boolean isFavorite() {
        return binder.isFavorite();
    }
}
