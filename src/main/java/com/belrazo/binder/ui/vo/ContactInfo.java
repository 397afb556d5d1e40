package com.belrazo.binder.ui.vo;

/**
 * A contact shown in a pick list: wraps the entity it stands for (a member, relation, ...).
 */
public class ContactInfo {

    private final Object entity;

    public ContactInfo(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }
}
