package com.belrazo.binder.model.entity;

/**
 * A recording of a meet: an item of the meet binder's object.
 */
public class Recording extends BaseEntity {

    /** Where the recording can be played. */
    public String getUri() {
        return getStringProperty("uri");
    }

    public String getName() {
        return getStringProperty("name");
    }
}
