/*
 * Loads a group for the landing screen: initPresence starts a FetchGroup with this presenter as
 * its callback. onCompleted and onError both hide the attached view's progress, and only
 * onCompleted hands the group on. Results that arrive after detachView are dropped because the
 * view is then null.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.mepsdk.domain.FetchGroup;
import com.belrazo.sdk.common.ApiCallback;

public class LandingPresenter implements LandingPresenterContract, ApiCallback<Binder3> {

    private LandingView view;


    @Override
    public void cleanup() {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void attachView(LandingView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onCompleted(Binder3 g) {
        if (view != null) {
            view.hideProgress();
            view.onGroupLoaded(g);
        }
    }

    @Override
    public void initPresence(Void aVoid) {
        new FetchGroup(this);
    }
}
