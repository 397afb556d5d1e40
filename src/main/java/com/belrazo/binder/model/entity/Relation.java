package com.belrazo.binder.model.entity;

/**
 * A relation of the current user with another user (item of the user's object).
 */
public class Relation extends BaseEntity {

    public Relation(String objectId, String id) {
        setObjectId(objectId);
        setId(id);
    }
}
