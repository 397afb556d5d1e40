package com.belrazo.mepwl.quicklink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.util.Log;

/**
 * Opens the links the SDK screens hand to the host (quick links, the policies link, contact us):
 * an e-mail address in the mail app, anything else in the browser.
 */
public class QuickLinkHandler implements MepClient.LinkHandler {

    private static final String TAG = "QuickLinkHandler";

    private final Context context;

    public QuickLinkHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLinkClicked(String url, Binder binder, QuickLinkData quickLinkData, Fragment targetFragment) {
        // The callers pass the link in the quick link data and leave url empty.
        String link = !TextUtils.isEmpty(url) ? url : quickLinkData != null ? quickLinkData.getUrl() : null;
        if (TextUtils.isEmpty(link)) {
            Log.w(TAG, "onLinkClicked: no link");
            return;
        }
        Intent intent;
        if (Patterns.EMAIL_ADDRESS.matcher(link).matches()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link, null));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "onLinkClicked: nothing opens {}", link);
        }
    }
}
