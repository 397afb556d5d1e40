package com.belrazo.core;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;

/**
 * Finds the signed-in user's conversations.
 */
public class BinderManager {

    private final BinderSubscriptions subscriptions;

    BinderManager(BinderSubscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * The direct conversation with the user (the conversation of the relation with that user), or
     * null when there is none.
     */
    public Binder3 findBinderByUserId(String userId) {
        Relation relation = subscriptions.findRelation(userId);
        return relation == null ? null : subscriptions.findBinder(relation);
    }
}
