/*
 * Ties the landing presenter to LandingView, with Void as its initialisation argument.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.framework.base.BasePresenter;

public interface LandingPresenterContract extends BasePresenter<LandingView, Void> {
}
