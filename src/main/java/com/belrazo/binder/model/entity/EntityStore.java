package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.SdkProvider;

/**
 * Reads the client SDK's local store, which the SDK fills from the objects the server sends.
 */
public final class EntityStore {

    private EntityStore() {
    }

    /** The object of the logged-in user. */
    public static String getCurrentObjectId() {
        return SdkProvider.getSdk().getUserId();
    }

    public static String getStringProperty(String objectId, String itemId, String name) {
        return SdkProvider.getSdk().getStringProperty(objectId, itemId == null ? "" : itemId, name);
    }

    public static boolean getBooleanProperty(String objectId, String itemId, String name) {
        return SdkProvider.getSdk().getBooleanProperty(objectId, itemId == null ? "" : itemId, name);
    }
}
