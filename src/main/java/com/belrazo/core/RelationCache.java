package com.belrazo.core;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.RelationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's relations, loaded on first use and kept up to date from the relations subscription;
 * listeners hear each change.
 */
public class RelationCache implements ItemStore.ItemListener {

    private final Map<String, Relation> relationsById = new ConcurrentHashMap<>();
    private final List<EntityListener<Relation>> listeners = new CopyOnWriteArrayList<>();
    private RelationManager store;

    private synchronized void ensureLoaded() {
        if (store != null) {
            return;
        }
        store = new RelationManager();
        store.subscribe(SdkProvider.getSdk(), this);
        store.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
            @Override
            public void onCompleted(Collection<Relation> relations) {
                onAdded(new ArrayList<>(relations));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    public void addListener(EntityListener<Relation> listener) {
        ensureLoaded();
        listeners.add(listener);
    }

    public void removeListener(EntityListener<Relation> listener) {
        listeners.remove(listener);
    }

    public List<Relation> getRelations() {
        ensureLoaded();
        return new ArrayList<>(relationsById.values());
    }

    @Override
    public void onAdded(List<Relation> added) {
        for (Relation relation : added) {
            relationsById.put(relation.getId(), relation);
        }
        for (EntityListener<Relation> listener : listeners) {
            listener.onCreated(added);
        }
    }

    @Override
    public void onUpdated(List<Relation> updated) {
        for (Relation relation : updated) {
            relationsById.put(relation.getId(), relation);
        }
        for (EntityListener<Relation> listener : listeners) {
            listener.onUpdated(updated);
        }
    }

    @Override
    public void onRemoved(List<Relation> removed) {
        for (Relation relation : removed) {
            relationsById.remove(relation.getId());
        }
        for (EntityListener<Relation> listener : listeners) {
            listener.onDeleted(removed);
        }
    }
}
