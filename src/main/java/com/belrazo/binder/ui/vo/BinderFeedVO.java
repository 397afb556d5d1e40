package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChatMessage;

/**
 * Carries a feed of a binder to a screen in its arguments (wrapped with Parcels): the binder
 * (object) and the feed (item).
 */
@org.parceler.Parcel
public class BinderFeedVO {

    String objectId;
    String itemId;

    public ChatMessage getFeed() {
        ChatMessage feed = new ChatMessage();
        feed.setObjectId(objectId);
        feed.setId(itemId);
        return feed;
    }

    public void setFeed(ChatMessage feed) {
        objectId = feed.getObjectId();
        itemId = feed.getId();
    }
}
