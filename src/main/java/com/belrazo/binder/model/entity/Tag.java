package com.belrazo.binder.model.entity;

/**
 * A key/value tag stored on an object.
 */
public class Tag extends BaseEntity {

    public String getKey() {
        return getStringProperty("key");
    }

    public String getValue() {
        return getStringProperty("value");
    }
}
