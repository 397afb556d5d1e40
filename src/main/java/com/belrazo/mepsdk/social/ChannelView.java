/*
 * Callbacks through which ChannelPresenter delivers the welcome text, a ready channel, or an
 * error.
 */
package com.belrazo.mepsdk.social;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Binder3;

public interface ChannelView extends BaseView {
    void showWelcomeMessage(String message);

    void onChannelCreated(Binder3 binderObj);

    void showError(int errorCode, String message);
}
