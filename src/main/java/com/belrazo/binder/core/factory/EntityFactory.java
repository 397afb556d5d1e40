package com.belrazo.binder.core.factory;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ToDo;

/**
 * Makes the entity object for a local-store key (the key of the item's type property).
 */
public final class EntityFactory {

    private EntityFactory() {
    }

    /** A binder's to-do is the one kind of to-do the store holds. */
    public static ToDo create(String key) {
        return new BinderTodo();
    }
}
