package com.belrazo.core;

import com.belrazo.binder.model.entity.Relation;

import java.util.Collection;

/**
 * The user's relations, each with its conversation board, as the relation cache keeps them.
 */
public class BoardList {

    /** The listener hears the list as loaded now, then every change. */
    public void listen(final CollectionListener<Relation> listener) {
        final RelationCache cache = EntityStore.getInstance().getRelationCache();
        cache.addListener(new EntityListener<Relation>() {
            @Override
            public void onCreated(Collection<Relation> entities) {
                listener.onAdded(entities);
            }

            @Override
            public void onUpdated(Collection<Relation> entities) {
                listener.onLoaded(cache.getRelations());
            }

            @Override
            public void onDeleted(Collection<Relation> entities) {
                listener.onRemoved(entities);
            }
        });
        listener.onLoaded(cache.getRelations());
    }
}
