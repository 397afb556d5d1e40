package com.belrazo.binder.model.entity;

/**
 * A reference from one binder to another.
 */
public class BinderRef extends EntityBase {

    public String getTargetBinderId() {
        return getStringProperty("target_binder_id");
    }
}
