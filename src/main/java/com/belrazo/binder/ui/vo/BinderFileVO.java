package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderItem2;

/**
 * Carries a file of a binder to a screen in its arguments (wrapped with Parcels): the binder
 * (object) and the file (item).
 */
@org.parceler.Parcel
public class BinderFileVO {

    String objectId;
    String itemId;

    public void copyFrom(BinderItem2 item) {
        objectId = item.getObjectId();
        itemId = item.getId();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
