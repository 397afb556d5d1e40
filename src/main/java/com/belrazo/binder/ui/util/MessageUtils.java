package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.ChatMessage;

/**
 * Helpers over chat messages.
 */
public class MessageUtils {

    /**
     * The binder item the message is stored as.
     */
    public static BinderItem toBinderItem(ChatMessage message) {
        BinderItem item = new BinderItem();
        item.setObjectId(message.getObjectId());
        item.setId(message.getId());
        return item;
    }
}
