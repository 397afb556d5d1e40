/*
 * Adapts BinderListInteractor callbacks into UserListLoader listener calls, fanning each one out
 * to every registered listener. refresh creates the interactor lazily, with this object as its
 * listener, so the loaded list and later pushes reach the same listeners. cleanup clears the
 * listeners and drops the interactor, so the next refresh starts from a fresh one.
 */
package com.belrazo.binder.data.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UserListLoader over the user's binder list (BinderListInteractor): loaded and added or changed
 * binders are reported as updated, deleted ones as removed.
 */
public class UserListLoaderImpl implements UserListLoader, BinderListInteractor.Listener {

    /**
     * Iteration runs over a snapshot, so a listener added during a dispatch is not called in that
     * round; addListener keeps out null and duplicates.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private BinderListInteractorImpl interactor;

    @Override
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void refresh(boolean subscribe, final BaseApi.Callback<Collection<Binder3>> callback) {
        // Kept across refreshes, so a subscribing refresh replaces the interactor's own earlier
        // subscription instead of opening a second one.
        if (interactor == null) {
            interactor = new BinderListInteractorImpl();
            interactor.init(this);
        }
        interactor.load(subscribe, new BaseApi.Callback<List<Binder3>>() {
            @Override
            public void onCompleted(List<Binder3> binders) {
                // Listeners hear the loaded list as an update before the caller's callback gets
                // it; errors go only to the callback.
                onBindersUpdated(binders);
                if (callback != null) {
                    callback.onCompleted(binders);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        listeners.clear();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onBindersAdded(List<Binder3> binders) {
        // Added binders reach listeners exactly as updated ones do.
        onBindersUpdated(binders);
    }

    @Override
    public void onBindersUpdated(List<Binder3> binders) {
        for (Listener listener : listeners) {
            listener.onUserListUpdated(binders);
        }
    }

    @Override
    public void onBindersDeleted(List<Binder3> binders) {
        for (Listener listener : listeners) {
            listener.onUserListRemoved(binders);
        }
    }
}
