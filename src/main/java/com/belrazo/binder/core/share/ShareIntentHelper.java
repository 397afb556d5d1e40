package com.belrazo.binder.core.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Keeps what another app shares (ACTION_SEND / ACTION_SEND_MULTIPLE) until a chat takes it.
 */
public class ShareIntentHelper {

    private static Intent pendingShare;

    public static void handleShareIntent(Activity activity, int requestCode, Intent intent) {
        pendingShare = intent;
    }

    /** The share not yet taken by a chat, or null; taking it clears it. */
    public static Intent takePendingShare() {
        Intent share = pendingShare;
        pendingShare = null;
        return share;
    }
}
