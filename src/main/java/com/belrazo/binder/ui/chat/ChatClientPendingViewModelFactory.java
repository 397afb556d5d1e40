/*
 * Builds the chat's pending-clients model around one source given up front, so each model this
 * factory makes counts the same binder's pending members.
 */
package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

/**
 * Makes the pending-clients model of a chat from its source.
 */
public class ChatClientPendingViewModelFactory implements ViewModelProvider.Factory {

    private final ChatClientPendingViewModel.Source source;

    public ChatClientPendingViewModelFactory(ChatClientPendingViewModel.Source source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass: each call returns a new model over that shared source.
        return (T) new ChatClientPendingViewModel(source);
    }
}
