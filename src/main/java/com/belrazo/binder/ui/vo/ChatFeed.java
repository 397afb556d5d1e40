package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChatMessage;

/**
 * One row of the chat: a message of the binder, with the state its row shows.
 */
public class ChatFeed {

    /** The action the row is in. */
    public static class ActionState {
        private FeedAction action = FeedAction.NORMAL;

        public FeedAction getAction() {
            return action;
        }

        public void setAction(FeedAction action) {
            this.action = action;
        }
    }

    /** Row kinds of the chat list. */
    public static final int VIEW_TYPE_TEXT = 0;
    public static final int VIEW_TYPE_FILE = 7;
    public static final int VIEW_TYPE_MEET = 9;

    private final ChatMessage message;
    private final ActionState actionState = new ActionState();

    public ChatFeed(ChatMessage message) {
        this.message = message;
    }

    public static ChatFeed fromMessage(ChatMessage message) {
        return new ChatFeed(message);
    }

    public ChatMessage getMessage() {
        return message;
    }

    public ChatMessage getItem() {
        return message;
    }

    public ChatMessage getChatMessage() {
        return message;
    }

    public ChatMessage getFeed() {
        return message;
    }

    public ChatMessage getEntity() {
        return message;
    }

    public ActionState getActionState() {
        return actionState;
    }

    public int getFeedType() {
        return message.getFeedType();
    }

    public int getStatus() {
        return message.getIntProperty("status");
    }

    /** The row kind: files and meets have their own rows, everything else is a text row. */
    public int getViewType() {
        if (message.getMeet() != null) {
            return VIEW_TYPE_MEET;
        }
        if (message.hasFiles()) {
            return VIEW_TYPE_FILE;
        }
        return VIEW_TYPE_TEXT;
    }

    public boolean hasResource() {
        return message.getResource() != null;
    }

    public boolean isDeleted() {
        return message.getBooleanProperty("is_deleted");
    }

    public boolean isOwn() {
        return message.isFromMe();
    }

    /** Sent by this client and not yet stored by the server. */
    public boolean isPending() {
        return message.getId() == null;
    }

    public boolean isUploading() {
        return message.isUploading();
    }
}
