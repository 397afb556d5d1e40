/*
 * Contract for the quick-connect presenter: it takes a QuickConnectView, no init data, and exposes
 * invite settings.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.framework.mvp.BasePresenter;

interface QuickConnectPresenter extends BasePresenter<QuickConnectView, Void> {

    String getInviteLink();

    boolean isQrCodeEnabled();

    String getUserName();

    boolean isLinkEnabled();
}
