package com.belrazo.binder.model.entity;

/**
 * A binder in the current user's list (item of the user's object).
 */
public class UserBinder extends BaseEntity {

    public int getType() {
        return getIntProperty("type");
    }

    public String getBinderId() {
        return getStringProperty("binder_id");
    }

    public long getLastActivityTime() {
        return getLongProperty("last_activity_time");
    }

    public BinderObject getBinder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        return binder;
    }
}
