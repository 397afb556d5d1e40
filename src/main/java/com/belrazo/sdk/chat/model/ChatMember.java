package com.belrazo.sdk.chat.model;

/**
 * A member of a chat, as the host's member listener receives it.
 */
public class ChatMember {
}
