package com.belrazo.binder.model.entity;

/**
 * A child of a binder (e.g. a file or to-do) that knows the binder owning it.
 */
public class BinderChild extends EntityBase {

    public String getOwnerBinderId() {
        return objectId;
    }
}
