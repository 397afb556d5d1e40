package com.belrazo.binder.model.entity;

/**
 * A to-do of a binder; the binder id is its object id.
 */
public class ToDo extends BaseEntity {

    public void setBinderId(String binderId) {
        setObjectId(binderId);
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public boolean isCompleted() {
        return getBooleanProperty("is_completed");
    }

    public String getName() {
        return getStringProperty("name");
    }
}
