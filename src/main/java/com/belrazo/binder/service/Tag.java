/*
 * Tag entity whose key, value and sequence are read from BaseEntity properties.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BaseEntity;

public class Tag extends BaseEntity {
    private long sequence;

    public Tag() {
        this.sequence = 0L;
    }

    public String getKey() {
        return getStringProperty("key");
    }

    public long getSequence() {
        // Zero means the sequence has not been read yet, so a stored sequence of 0 is looked up
        // again on every call.
        if (this.sequence == 0) {
            this.sequence = getLongProperty("sequence");
        }
        return this.sequence;
    }

    public String getValue() {
        return getStringProperty("value");
    }
}
