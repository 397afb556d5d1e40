package com.belrazo.binder.data.interactor;

import com.belrazo.binder.service.BaseApi;

/**
 * Base of the data interactors: results come back through a Callback.
 */
public interface Interactor {

    /** The result of an interactor call; the service layer takes it as its own callback too. */
    interface Callback<T> extends BaseApi.Callback<T> {
    }
}
