package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.flow.BinderFlowFragment;

/**
 * Opens the screens of a binder's items.
 */
public class PageLauncher {

    /**
     * Opens the flow (to-do) screen of the item the message names: its object id is the binder,
     * its id the to-do. With showKeyboard the comment bar takes the focus.
     */
    public static void openFlow(FragmentActivity activity, ChatMessage message, boolean showKeyboard) {
        Bundle args = new Bundle();
        args.putString(BinderFlowFragment.ARG_BINDER_ID, message.getObjectId());
        args.putString(BinderFlowFragment.ARG_FLOW_ID, message.getId());
        args.putBoolean(BinderFlowFragment.ARG_SHOW_KEYBOARD, showKeyboard);
        ActivityLauncher.launch(activity, BinderFlowFragment.class, args);
    }
}
