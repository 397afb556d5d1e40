package com.belrazo.mepsdk.domain;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.mepsdk.p.ConversationsFragment;

/**
 * Opens the search over the user's conversations.
 */
public class OpenGlobalSearch {

    private final String keyword;

    /** keyword: text to search for at once; null starts empty. */
    public OpenGlobalSearch(String keyword) {
        this.keyword = keyword;
    }

    public void perform(Activity activity) {
        Bundle args = new Bundle();
        args.putBoolean("search", true);
        args.putString("keyword", keyword);
        ToastUtils.startFragment(activity, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                ConversationsFragment.class.getName(), args, "global_search");
    }
}
