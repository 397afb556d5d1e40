package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * The name an entity shows under.
 */
public class EntityNames {

    /** Its name, else its id. */
    public static String getDisplayName(BaseEntity entity) {
        if (entity == null) {
            return "";
        }
        String name = entity.getStringProperty("name");
        return name != null && !name.isEmpty() ? name : String.valueOf(entity.getId());
    }
}
