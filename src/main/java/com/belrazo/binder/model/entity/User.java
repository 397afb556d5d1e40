package com.belrazo.binder.model.entity;

/**
 * A user of the local store, with the user's id and phone numbers.
 */
public class User extends BaseEntity {

    public String getUserId() {
        return getStringProperty("user_id");
    }

    public String getPhoneNumber() {
        return getStringProperty("phone_number");
    }

    public String getMobilePhoneNumber() {
        return getStringProperty("mobile_phone_number");
    }

    public String getWorkPhoneNumber() {
        return getStringProperty("work_phone_number");
    }
}
