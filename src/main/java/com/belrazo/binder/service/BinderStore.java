/*
 * Declares one call handing the current user's binders to a callback, optionally refreshed.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;

/**
 * The current user's binders.
 */
public interface BinderStore extends BaseApi {
    void fetchBinders(boolean refresh, Callback<Collection<UserBinder>> callback);
}
