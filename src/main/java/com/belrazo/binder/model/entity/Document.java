package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of a binder, with its entities (files) as a list property.
 */
public class Document extends BaseEntity {

    public long getSize() {
        return getLongProperty("size");
    }

    public List<BinderEntity> getEntities() {
        List<BinderEntity> entities = new ArrayList<>();
        List<String> ids = getListProperty("entities");
        if (ids != null) {
            for (String entityId : ids) {
                BinderEntity entity = new BinderEntity();
                entity.setObjectId(objectId);
                entity.setId(entityId);
                entities.add(entity);
            }
        }
        return entities;
    }
}
