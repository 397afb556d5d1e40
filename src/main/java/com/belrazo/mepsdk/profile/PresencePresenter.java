/*
 * Presenter contract binding a PresenceView, with no initialization argument.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.framework.base.BasePresenter;

public interface PresencePresenter extends BasePresenter<PresenceView, Void> {
}
