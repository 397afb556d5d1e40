package com.belrazo.binder.ui.common;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.util.Log;

/**
 * Opens the pages, flows and signature files of a binder: each has the address it is viewed at
 * ("url"), which the device's viewer opens; the mode of the request is logged.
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

    public static void openFlow(FragmentActivity activity, ChatMessage message, boolean showKeyboard) {
        open(activity, message, "flow");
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
