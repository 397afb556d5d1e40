package com.belrazo.core;

/**
 * Entry to the app's core managers.
 */
public final class CoreManager {

    private static final CoreManager INSTANCE = new CoreManager();

    private final OwnerProvider ownerProvider = new OwnerProvider();

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public OwnerProvider getOwnerProvider() {
        return ownerProvider;
    }
}
