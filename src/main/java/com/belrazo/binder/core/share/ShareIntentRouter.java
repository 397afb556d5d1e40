package com.belrazo.binder.core.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.framework.binder.select.SelectBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.util.Log;

/**
 * Sends a share on to the screen that picks its chat (SelectBinderFragment). The pick comes back
 * to the sharing activity with the request code and the chat in "extra_open_in_binder"; the share
 * itself stays pending (ShareIntentHelper) until that chat takes it.
 */
public class ShareIntentRouter {

    public static void routeShareIntent(Activity activity, int requestCode, Intent intent) {
        Log.d("ShareIntentRouter", "routeShareIntent: pick a chat, request {}", requestCode);
        ToastUtils.startFragmentForResult(activity, requestCode, MXStackActivity.class,
                SelectBinderFragment.class.getName(), new Bundle(), "select_binder_fragment");
    }
}
