package com.belrazo.core;

/**
 * The caches of the user's entities.
 */
public class EntityStore {

    private static final EntityStore INSTANCE = new EntityStore();

    private final RelationCache relationCache = new RelationCache();

    public static EntityStore getInstance() {
        return INSTANCE;
    }

    public RelationCache getRelationCache() {
        return relationCache;
    }
}
