package com.belrazo.binder.ui.chat;

/**
 * What the chat's list asks its presenter: whose messages are the user's own.
 */
public interface ChatAdapterCallback {
    String getCurrentUserId();
}
