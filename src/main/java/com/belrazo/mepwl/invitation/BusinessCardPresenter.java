package com.belrazo.mepwl.invitation;

import com.belrazo.binder.common.base.BasePresenter;

/**
 * Presenter for the business card page. It takes no init data (Void), and onConnectClicked is
 * driven by the card's main button.
 */
public interface BusinessCardPresenter extends BasePresenter<BusinessCardView, Void> {
    /**
     * Called when the user clicks connect button.
     */
    void onConnectClicked();
}
