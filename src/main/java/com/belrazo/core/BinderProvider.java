package com.belrazo.core;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One subscription to the user's binder list, shared by its listeners: it is opened with the first
 * listener and closed with the last.
 */
public class BinderProvider implements BinderListInteractor.Listener {

    private final List<BinderListInteractor.Listener> listeners = new CopyOnWriteArrayList<>();
    private BinderListInteractor interactor;

    public BinderProvider() {
        // A logout ends the list's subscription with the session: the next listener after a login
        // loads the list again.
        com.belrazo.binder.sdk.SdkProvider.getSdk().addLogoutListener(new Runnable() {
            @Override
            public void run() {
                synchronized (BinderProvider.this) {
                    if (interactor != null) {
                        interactor.cleanup();
                        interactor = null;
                    }
                }
            }
        });
    }

    public synchronized void addListener(BinderListInteractor.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (interactor == null) {
            interactor = new BinderListInteractorImpl();
            interactor.init(this);
            interactor.load(true, null);
        }
    }

    public synchronized void removeListener(BinderListInteractor.Listener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onBindersAdded(List<Binder3> binders) {
        for (BinderListInteractor.Listener l : listeners) {
            l.onBindersAdded(binders);
        }
    }

    @Override
    public void onBindersUpdated(List<Binder3> binders) {
        for (BinderListInteractor.Listener l : listeners) {
            l.onBindersUpdated(binders);
        }
    }

    @Override
    public void onBindersDeleted(List<Binder3> binders) {
        for (BinderListInteractor.Listener l : listeners) {
            l.onBindersDeleted(binders);
        }
    }
}
