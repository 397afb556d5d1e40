package com.belrazo.binder.model.entity;

/**
 * A SignatureFile object of the local store (object id and item id).
 */
public class SignatureFile extends Attachment3 {

    public int getStatus() {
        return getIntProperty("status");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public boolean isSigned() {
        return getBooleanProperty("is_signed");
    }
}
