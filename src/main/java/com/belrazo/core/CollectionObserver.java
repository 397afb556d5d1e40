package com.belrazo.core;

import java.util.Collection;

/** Hears a kept collection change: items added, updated or removed. */
public interface CollectionObserver<T> {
    void onItemsAdded(Collection<T> data);

    void onItemsUpdated(Collection<T> data);

    void onItemsRemoved(Collection<T> data);
}
