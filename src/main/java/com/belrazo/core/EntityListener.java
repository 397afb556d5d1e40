package com.belrazo.core;

import java.util.Collection;

/**
 * Hears the entities of a cache come, change and go.
 */
public interface EntityListener<T> {
    void onCreated(Collection<T> entities);

    void onUpdated(Collection<T> entities);

    void onDeleted(Collection<T> entities);
}
