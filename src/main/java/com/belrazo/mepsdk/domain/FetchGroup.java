package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * Fetches the binder of the logged-in user's group (its org) as soon as it is made; the answer
 * goes to the callback.
 */
public class FetchGroup {

    public FetchGroup(final ApiCallback<Binder3> callback) {
        String groupId = ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(groupId, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 result) {
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
