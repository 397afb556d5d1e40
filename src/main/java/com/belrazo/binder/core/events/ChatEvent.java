package com.belrazo.binder.core.events;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Posted on the event bus when a chat is to be shown.
 */
public class ChatEvent {

    private final UserBinder chat;

    public ChatEvent(UserBinder chat) {
        this.chat = chat;
    }

    public UserBinder getChat() {
        return chat;
    }
}
