package com.belrazo.binder.support;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Points a binder model at the binder an entity (e.g. a folder) belongs to.
 */
public class BinderSupport {

    public static void setBinder(BinderObject binder, BaseEntity entity) {
        if (binder != null && entity != null && entity.getObjectId() != null) {
            binder.setBinderId(entity.getObjectId());
        }
    }
}
