/*
 * Fetches the binders shared for one user; init must supply the sdk and that user before
 * fetchSharedBinders runs.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.User;
import com.belrazo.isdk.BinderSdk;

import java.util.List;

/**
 * SharedBinderApi
 */
public interface SharedBinderApi extends BaseApi {

    void init(BinderSdk sdk, User binder);

    void fetchSharedBinders(Callback<List<Binder3>> cb);

    /**
     * Clean all inner status.
     */
    void cleanup();

}
