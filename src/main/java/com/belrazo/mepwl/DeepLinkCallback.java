/*
 * Opens a deep link once a logout finishes. After 500 ms on the application's main-looper handler,
 * it fires an ACTION_VIEW intent for the uri from the current activity, limited to this app's
 * package. If there is no current activity or nothing resolves the intent, the link is dropped,
 * and onError does nothing.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.sdk.common.ApiCallback;

class DeepLinkCallback implements ApiCallback<Void> {
    final WlApplication app;
    final Uri uri;

    DeepLinkCallback(WlApplication app, Uri uri) {
        this.app = app;
        this.uri = uri;
    }

    @Override public void onCompleted(Void v) {
        // Handle the uri after 500ms of delay
        app.sessionHandler.postDelayed(() -> {
            Activity activity = AppEnvironment.getCurrentActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            intent.setPackage(app.getPackageName());
            if (ToastUtils.isIntentAvailable(app, intent)) {
                activity.startActivity(intent);
            }
        }, 500);
    }

    @Override public void onError(int errorCode, String errorMsg) {
    }
}
