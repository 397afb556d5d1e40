package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.flow.BinderFlowFragment;
import com.belrazo.binder.ui.pageview.PageViewerFragment;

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

    /** Opens the page viewer on the page (its id) of the binder. */
    public static void openPage(Context context, Binder2 binder, BaseEntity page) {
        openViewer(context, binder, page, PageViewerFragment.MODE_VIEW, false);
    }

    /**
     * Opens the page with its comments shown. commentId, the comment the caller names (or null),
     * goes along in the arguments; the viewer shows the page's comments as a whole.
     */
    public static void openCommentPage(Context context, Binder2 binder, String commentId, BaseEntity page) {
        Bundle args = viewerArgs(binder, page, PageViewerFragment.MODE_COMMENT, false);
        args.putString(PageViewerFragment.ARG_COMMENT_ID, commentId);
        ActivityLauncher.launch(context, PageViewerFragment.class, args);
    }

    /** Opens the page with the annotation tools out; lockToolbar keeps the toolbar shown. */
    public static void openAnnotatePage(Context context, Binder2 binder, BaseEntity page, boolean lockToolbar) {
        openViewer(context, binder, page, PageViewerFragment.MODE_ANNOTATE, lockToolbar);
    }

    /** Opens the page to edit its annotations with the select tool. */
    public static void openEditPage(Context context, Binder2 binder, BaseEntity page, boolean lockToolbar) {
        openViewer(context, binder, page, PageViewerFragment.MODE_EDIT, lockToolbar);
    }

    /** Opens the page with its record control shown. */
    public static void openRecordingPage(Context context, Binder2 binder, BaseEntity page) {
        openViewer(context, binder, page, PageViewerFragment.MODE_RECORDING, false);
    }

    /** Opens a signature file's page to sign it. */
    public static void openSignature(Context context, Binder2 binder, SignatureFile file, boolean lockToolbar) {
        openViewer(context, binder, file, PageViewerFragment.MODE_SIGNATURE, lockToolbar);
    }

    private static void openViewer(Context context, Binder2 binder, BaseEntity page, int mode, boolean lockToolbar) {
        ActivityLauncher.launch(context, PageViewerFragment.class, viewerArgs(binder, page, mode, lockToolbar));
    }

    private static Bundle viewerArgs(Binder2 binder, BaseEntity page, int mode, boolean lockToolbar) {
        Bundle args = new Bundle();
        args.putString(PageViewerFragment.ARG_BINDER_ID, binder.getObjectId());
        args.putString(PageViewerFragment.ARG_PAGE_ID, page.getId());
        args.putInt(PageViewerFragment.ARG_MODE, mode);
        args.putBoolean(PageViewerFragment.ARG_LOCK_TOOLBAR, lockToolbar);
        return args;
    }
}
