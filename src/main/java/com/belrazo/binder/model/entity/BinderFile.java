package com.belrazo.binder.model.entity;

/**
 * A file of a binder; the item id is the file's id in its folder.
 */
public class BinderFile extends Attachment {

    private String itemId;

    public void setBinderId(String binderId) {
        this.objectId = binderId;
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
