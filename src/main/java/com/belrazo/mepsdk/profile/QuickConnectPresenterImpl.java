/*
 * Supplies the quick-connect screen with org invite settings and the signed-in user's name, and
 * requests a QR token on attach. The single token is turned into a QR code bitmap when QR invites
 * are enabled and into a plain invite link when link invites are enabled, so one request can feed
 * both outputs. The attached view is the only mutable state; detachView and cleanup both clear it,
 * and initialize does nothing.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.helper.InviteLinkHandler;
import com.belrazo.util.Log;

import vendor.qrcode.encoder.util.QrCodeBitmapEncoder;

final class QuickConnectPresenterImpl implements QuickConnectPresenter {

    private static final String TAG = "q";

    private QuickConnectView view;

    /**
     * The ProfileInteractorImpl singleton, used here only to request the QR token.
     */
    private final BinderController session;

    QuickConnectPresenterImpl() {
        session = ProfileInteractorImpl.getInstance();
    }

    @Override
    public String getInviteLink() {
        // The org's base URL, not a token link; the fragment puts it in its share text.
        return  CoreManager.getInstance().getOrgConfig().getInviteBaseUrl();
    }

    @Override
    public boolean isQrCodeEnabled() {
        return CoreManager.getInstance().getOrgConfig().isQrCodeInviteEnabled();
    }

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public String getUserName() {
        return ProfileInteractorImpl.getInstance().getCurrentUser().getName();
    }

    @Override
    public boolean isLinkEnabled() {
        return CoreManager.getInstance().getOrgConfig().isLinkInviteEnabled();
    }

    /**
     * Attaching starts the QR token request. The QR code and link are built from its result, and
     * results arriving after detachView or cleanup are dropped by the null checks.
     */
    @Override
    public void attachView(QuickConnectView view) {
        this.view = view;
        this.session.createQRToken(new BaseApi.Callback<String>() {

            @Override
            public void onCompleted(String qrToken) {
                if (QuickConnectPresenterImpl.this.view == null)
                    return;

                // Both flags are read again when the token arrives, not at attach time.
                if (isQrCodeEnabled()) {
                    try {
                        String url = InviteLinkHandler.buildQrInviteUrl(qrToken);
                        int width = 600;
                        // Any encoding failure is caught and printed, so the QR image stays empty
                        // while the link may still be shown below.
                        Bitmap qrCodeImage = QrCodeBitmapEncoder.encode(url, width);
                        QuickConnectPresenterImpl.this.view.showQrCode(qrCodeImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isLinkEnabled()) {
                    QuickConnectPresenterImpl.this.view.showLink(InviteLinkHandler.buildInviteUrl(qrToken));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Logs the error, then reports it to the view if one is still attached.
                Log.d(TAG, "retrieve token failed: code={}, msg={}", errorCode, msg);
                if (QuickConnectPresenterImpl.this.view != null) {
                    QuickConnectPresenterImpl.this.view.showError();
                }
            }
        });
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
