package com.belrazo.binder.ui.chat;

/**
 * What the chat's list asks its presenter: whose messages are the user's own; to open a file a
 * row holds.
 */
public interface ChatAdapterCallback {
    String getCurrentUserId();

    void openItem(com.belrazo.binder.model.entity.BinderItem2 item, String action);
}
