package com.belrazo.binder.ui.chat;

/**
 * Makes the pending-clients model of a chat opened anew.
 */
public class PendingViewModelFactory extends ChatClientPendingViewModelFactory {

    public PendingViewModelFactory(ChatClientPendingViewModel.Source source) {
        super(source);
    }
}
