package com.belrazo.binder.api.service;

import com.belrazo.binder.model.entity.Binder3;

import java.util.List;

/**
 * Loads the signed-in user's binders and tells of their changes.
 */
public interface RelationLoader {

    interface Listener {
        void onRelationsLoaded(List<Binder3> relations);

        void onRelationsChanged(List<Binder3> relations);

        void onRelationsAdded(List<Binder3> relations);
    }
}
