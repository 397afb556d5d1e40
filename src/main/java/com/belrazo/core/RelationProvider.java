package com.belrazo.core;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's relations and the conversation (board) of each, read from the one relation
 * cache (EntityStore).
 */
public class RelationProvider {

    private static RelationCache cache() {
        return EntityStore.getInstance().getRelationCache();
    }

    /** The relation with the user, or null while none is known. */
    public Relation findRelation(String userId) {
        return cache().findRelation(userId);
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
        List<Binder3> binders = new ArrayList<>();
        for (Relation relation : cache().getRelations()) {
            Binder3 binder = findBinder(relation);
            if (binder != null) {
                binders.add(binder);
            }
        }
        return binders;
    }

    /** The relation whose conversation the binder is, or null. */
    public Relation getRelation(Binder3 binder) {
        return cache().findRelationOfBoard(binder.getBinderId());
    }

    /** The user's relations known so far. */
    public List<Relation> getRelations() {
        return cache().getRelations();
    }

    /** Runs the task once the relations are loaded (at once when they are). */
    public void whenLoaded(Runnable task) {
        cache().whenLoaded(task);
    }

    public void addListener(EntityListener<Relation> listener) {
        cache().addListener(listener);
    }

    public void removeListener(EntityListener<Relation> listener) {
        cache().removeListener(listener);
    }
}
