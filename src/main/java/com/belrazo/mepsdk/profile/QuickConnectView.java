/*
 * Callbacks the quick-connect presenter uses to push the QR bitmap, the invite link or a token
 * error.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.framework.mvp.BaseView;

interface QuickConnectView extends BaseView {

    void showQrCode(Bitmap bitmap);

    void showLink(String inviteLink);

    void showError();
}
