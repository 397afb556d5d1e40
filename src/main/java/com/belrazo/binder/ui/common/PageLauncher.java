package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.flow.BinderFlowFragment;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.util.Log;

/**
 * Opens the screens of a binder's items: a flow (to-do) on its screen; pages and signature files
 * at the address they are viewed at ("url"), which the device's viewer opens.
 */
public class PageLauncher {

    private static final String TAG = "PageLauncher";

    public static void openPage(FragmentActivity activity, Binder2 binder, Attachment3 page) {
        open(activity, page, "view");
    }

    public static void openCommentPage(FragmentActivity activity, Binder2 binder, Object comment, Attachment3 page) {
        open(activity, page, "comment");
    }

    public static void openAnnotatePage(FragmentActivity activity, Binder2 binder, Attachment3 page, boolean readOnly) {
        open(activity, page, "annotate");
    }

    public static void openEditPage(FragmentActivity activity, Binder2 binder, Attachment3 page, boolean readOnly) {
        open(activity, page, "edit");
    }

    public static void openRecordingPage(FragmentActivity activity, Binder2 binder, Attachment3 page) {
        open(activity, page, "recording");
    }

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

    public static void openSignature(Context context, Binder2 binder, SignatureFile file, boolean readOnly) {
        open(context, file, "sign");
    }

    private static void open(Context context, BaseEntity entity, String mode) {
        String url = entity == null ? null : entity.getStringProperty("url");
        Log.i(TAG, "open: mode={}, url={}", mode, url);
        if (context != null && url != null) {
            ToastUtils.openUrl(context, url);
        }
    }
}
