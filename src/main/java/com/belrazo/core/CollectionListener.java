package com.belrazo.core;

import java.util.Collection;

/**
 * Hears a kept list: loaded (and changed), added to, removed from.
 */
public interface CollectionListener<T> {
    void onLoaded(Collection<T> collection);

    void onAdded(Collection<T> collection);

    void onRemoved(Collection<T> collection);
}
