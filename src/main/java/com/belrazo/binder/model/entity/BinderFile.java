package com.belrazo.binder.model.entity;

/**
 * A file of a binder; the item id is the file's id in its folder.
 */
public class BinderFile extends BaseEntity {

    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
