package com.belrazo.binder.model.entity;

/**
 * A contact of the current user (item of the user's object).
 */
public class Contact extends BaseMember {

    public Contact() {
    }

    public Contact(String objectId, String id) {
        setObjectId(objectId);
        setId(id);
    }
}
