package com.belrazo.binder.data.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/**
 * The current user's binder list: load fetches it and, when subscribed, reports later changes to
 * the listener given to init.
 */
public interface BinderListInteractor {

    interface Listener {
        void onBindersAdded(List<Binder3> binders);

        void onBindersUpdated(List<Binder3> binders);

        void onBindersDeleted(List<Binder3> binders);
    }

    void init(Listener listener);

    void load(boolean subscribe, BaseApi.Callback<List<Binder3>> callback);

    void cleanup();
}
