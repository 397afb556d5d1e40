package com.belrazo.core;

import com.belrazo.binder.model.entity.Binder3;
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

/**
 * The signed-in user's relations and the conversation (board) of each, loaded once on first use
 * and kept up to date from the relations subscription.
 */
public class RelationProvider implements ItemStore.ItemListener {
    private final Map<String, Relation> relationsById = new ConcurrentHashMap<>();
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

    /** The relation with the user, or null while none is known. */
    public Relation findRelation(String userId) {
        ensureLoaded();
        if (userId == null) {
            return null;
        }
        for (Relation relation : relationsById.values()) {
            if (userId.equals(relation.getUserId())) {
                return relation;
            }
        }
        return null;
    }

    /** The relation's conversation, or null when it has none. */
    public Binder3 findBinder(Relation relation) {
        String boardId = relation.getStringProperty("board_id");
        if (boardId == null) {
            return null;
        }
        Binder3 binder = new Binder3();
        binder.setObjectId(SdkProvider.getSdk().getUserId());
        binder.setId(boardId);
        return binder;
    }

    /** The conversations of all known relations. */
    public List<Binder3> getBinders() {
        ensureLoaded();
        List<Binder3> binders = new ArrayList<>();
        for (Relation relation : relationsById.values()) {
            Binder3 binder = findBinder(relation);
            if (binder != null) {
                binders.add(binder);
            }
        }
        return binders;
    }

    /** The relation whose conversation the binder is, or null. */
    public Relation getRelation(Binder3 binder) {
        ensureLoaded();
        for (Relation relation : relationsById.values()) {
            if (binder.getBinderId() != null && binder.getBinderId().equals(relation.getStringProperty("board_id"))) {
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
    }

    @Override
    public void onUpdated(List<Relation> updated) {
        onAdded(updated);
    }

    @Override
    public void onRemoved(List<Relation> removed) {
        for (Relation relation : removed) {
            relationsById.remove(relation.getId());
        }
    }

    /** The user's relations known so far. */
    public List<Relation> getRelations() {
        ensureLoaded();
        return new ArrayList<>(relationsById.values());
    }
}
