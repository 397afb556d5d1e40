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
 * The signed-in user's relations, loaded on first use after each sign-in and kept up to date from the relations subscription; listeners hear each change, and callers
 * that read once can wait for the first load.
 */
public class RelationCache implements ItemStore.ItemListener {

    private final Map<String, Relation> relationsById = new ConcurrentHashMap<>();
    private final List<EntityListener<Relation>> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> waiting = new CopyOnWriteArrayList<>();
    private RelationManager store;
    /** The user whose relations these are, and whether the first load has landed. */
    private String loadedFor;
    private boolean loaded;

    public RelationCache() {
        // A logout ends the subscription with the session: the next use after a login loads again.
        SdkProvider.getSdk().addLogoutListener(new Runnable() {
            @Override
            public void run() {
                synchronized (RelationCache.this) {
                    loadedFor = null;
                }
            }
        });
    }

    private synchronized void ensureLoaded() {
        String userId = SdkProvider.getSdk().getUserId();
        if (userId == null || userId.equals(loadedFor)) {
            return;
        }
        if (store != null) {
            store.cleanup();
        }
        relationsById.clear();
        loaded = false;
        loadedFor = userId;
        store = new RelationManager();
        store.subscribe(SdkProvider.getSdk(), this);
        store.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
            @Override
            public void onCompleted(Collection<Relation> relations) {
                onAdded(new ArrayList<>(relations));
                onLoaded();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The next use loads again; who waits goes on with what is known.
                loadedFor = null;
                onLoaded();
            }
        });
    }

    private void onLoaded() {
        synchronized (this) {
            loaded = true;
        }
        for (Runnable task : waiting) {
            waiting.remove(task);
            task.run();
        }
    }

    /** Runs the task once the signed-in user's relations are loaded: at once when they are. */
    public void whenLoaded(Runnable task) {
        ensureLoaded();
        synchronized (this) {
            if (!loaded && loadedFor != null) {
                waiting.add(task);
                return;
            }
        }
        task.run();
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

    /** The relation with the user, or null while none is known. */
    public Relation findRelation(String userId) {
        for (Relation relation : getRelations()) {
            if (userId != null && userId.equals(relation.getUserId())) {
                return relation;
            }
        }
        return null;
    }

    /** The relation whose conversation (board) the binder id names, or null. */
    public Relation findRelationOfBoard(String boardId) {
        for (Relation relation : getRelations()) {
            if (boardId != null && boardId.equals(relation.getStringProperty("board_id"))) {
                return relation;
            }
        }
        return null;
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
