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

    /** The action is allowed when its switch is on and the message has not expired. */
    public static boolean isActionAllowed(ChatMessage message, boolean enabled) {
        return enabled && !message.isExpired();
    }

    /** Only the sender edits a message. */
    public static boolean isEditable(ChatMessage message) {
        return message.isFromMe();
    }

    /** Only the sender deletes a message. */
    public static boolean isDeletable(ChatMessage message) {
        return message.isFromMe();
    }

    public static String getSenderName(ChatMessage message) {
        return message.getSender() == null ? null : NameUtils.getDisplayName(message.getSender());
    }

    /** The message's text without its markup. */
    public static String getPlainText(ChatMessage message) {
        String text = message.getText();
        return text == null ? "" : text.replaceAll("\\[/?[a-zA-Z]+(=[^\\]]*)?\\]", "");
    }

    /**
     * What the message is about (as the kind the caller works with): what its parent points at,
     * or, without a parent, the message's own text item.
     */
    @SuppressWarnings("unchecked")
    public static <T extends com.belrazo.binder.model.entity.BaseEntity> T getTarget(ChatMessage message) {
        return message.getParent() == null ? (T) message.getTextItem() : (T) message.getParent().getTarget();
    }

    /** How many replies the message has. */
    public static int getChildCount(ChatMessage message) {
        return message.getIntProperty("reply_count");
    }
}
