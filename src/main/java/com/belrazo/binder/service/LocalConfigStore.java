package com.belrazo.binder.service;

import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.EntityStore;

import java.util.UUID;

/**
 * The configuration the current user's org gives the app (brand name, logo), read from the org
 * object of the SDK's local store.
 */
public class LocalConfigStore {

    private BaseEntity org;

    public LocalConfigStore() {
        org = new BaseEntity();
        String userId = SdkProvider.getSdk().getUserId();
        org.setObjectId(userId == null ? null : EntityStore.getStringProperty(userId, "", "org_id"));
    }

    public String getString(String key, String defaultValue) {
        if (org == null || org.getObjectId() == null) {
            return defaultValue;
        }
        String value = org.getStringProperty(key);
        return value == null ? defaultValue : value;
    }

    /** Downloads the org's logo; the listener gets its local path. */
    public void fetchLogo(BaseEntity.EntityListener listener) {
        if (org == null || org.getObjectId() == null) {
            if (listener != null) {
                listener.onError(null, 404, "no org");
            }
            return;
        }
        org.requestProperty("white_rect_logo", UUID.randomUUID().toString(),
                new PropertyUploadCallback("white_rect_logo", listener));
    }

    public void cleanup() {
        org = null;
    }
}
