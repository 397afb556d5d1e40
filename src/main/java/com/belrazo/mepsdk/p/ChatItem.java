/*
 * Wraps a UserBinder as one row of a chat list, with MeetChatItem or BinderChatItem chosen by the
 * factory according to the binder's isMeet flag. The archived flag is read once, when the item is
 * built. The title is fetched from FeatureFlags and fetched again whenever it is empty. Equality
 * and hashing come only from the wrapped binder, so two items over equal binders count as the same
 * row.
 */
package com.belrazo.mepsdk.p;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.isdk.util.StringUtils;

abstract class ChatItem {
    protected final UserBinder binder;

    private String title;
    /**
     * Read once in the constructor, so later changes to the binder's archived state do not show
     * here.
     */
    private final boolean archived;

    ChatItem(UserBinder binder) {
        this.binder = binder;
        this.archived = binder.isArchived();
        this.title = FeatureFlags.getBinderTitle(this.binder);
    }

    static ChatItem of(UserBinder binder) {
        if (binder.isMeet()) {
            return new MeetChatItem(binder);
        } else {
            return new BinderChatItem(binder);
        }
    }

    abstract boolean isMeet();

    /**
     * An empty or null title is looked up again on each call until a non-empty one is returned,
     * after which it is cached.
     */
    final String getTitle() {
        if (StringUtils.isEmpty(title)) {
            title = FeatureFlags.getBinderTitle(binder);
        }

        return title;
    }

    public final UserBinder getBinder() {
        return binder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Subclass does not matter: a MeetChatItem and a BinderChatItem over equal binders are
        // equal.
        if (obj instanceof ChatItem) {
            ChatItem item = (ChatItem) obj;
            return binder.equals(item.binder);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return binder.hashCode();
    }

    final boolean isBinder(UserBinder binder) {
        return this.binder.equals(binder);
    }

    final boolean isArchived() {
        return archived;
    }
}
