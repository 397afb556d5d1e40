package com.belrazo.binder.model.entity;

/**
 * A file of a binder; the item id is the file's id (its id as an item of the binder).
 */
public class BinderFile extends Attachment {

    public void setBinderId(String binderId) {
        this.objectId = binderId;
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getItemId() {
        return id;
    }

    public void setItemId(String itemId) {
        this.id = itemId;
    }
}
