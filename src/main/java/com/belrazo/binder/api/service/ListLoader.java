/*
 * Registers itself with the core binder provider on load and unregisters on cleanup, turning the
 * provider's added, updated and deleted callbacks into RelationLoader.Listener calls. The first
 * batch of added binders becomes onRelationsLoaded and later batches become onRelationsAdded;
 * updates and deletions both become onRelationsChanged.
 */
package com.belrazo.binder.api.service;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.core.CoreManager;

import java.util.List;

/**
 * Follows the signed-in user's binder list (the shared subscription of CoreManager) for one
 * RelationLoader.Listener.
 */
public class ListLoader implements RelationLoader, BinderListInteractor.Listener {

    private RelationLoader.Listener listener;
    /**
     * Set by the first onBindersAdded that finds a listener, and never reset, not even by cleanup.
     */
    private boolean loaded;

    public void setListener(RelationLoader.Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts following the list; the first answer arrives as onRelationsLoaded.
     */
    public void load(boolean subscribe, Object options) {
        CoreManager.getInstance().getBinderProvider().addListener(this);
    }

    public void cleanup() {
        CoreManager.getInstance().getBinderProvider().removeListener(this);
        // With the listener cleared, any callback still arriving returns early.
        listener = null;
    }

    @Override
    public void onBindersAdded(List<Binder3> binders) {
        if (listener == null) {
            return;
        }
        if (!loaded) {
            loaded = true;
            listener.onRelationsLoaded(binders);
        } else {
            listener.onRelationsAdded(binders);
        }
    }

    @Override
    public void onBindersUpdated(List<Binder3> binders) {
        if (listener != null) {
            listener.onRelationsChanged(binders);
        }
    }

    @Override
    public void onBindersDeleted(List<Binder3> binders) {
        if (listener != null) {
            listener.onRelationsChanged(binders);
        }
    }
}
