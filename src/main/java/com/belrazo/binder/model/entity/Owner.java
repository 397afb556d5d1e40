package com.belrazo.binder.model.entity;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.UUID;

/**
 * An organization (the org object of the local store). load asks the server for the org's
 * object (READ_ORG_INFO), which then fills the store.
 */
public class Owner extends BaseEntity {

    /** The end of a load: completed, failed, or replaced by a later load (canceled). */
    public interface LoadListener {
        void onCanceled();

        void onCompleted();

        void onError(int errorCode, String errorMessage);
    }

    private Sdk sdk;

    private LoadListener loadListener;

    public Owner() {
    }

    public Owner(SdkClient sdk, String orgId) {
        this.sdk = sdk instanceof Sdk ? (Sdk) sdk : null;
        setObjectId(orgId);
    }

    /** The org's tags as JSON text. */
    public String getTags() {
        return getStringProperty("org_tags");
    }

    public void load(final LoadListener listener) {
        if (loadListener != null) {
            loadListener.onCanceled();
        }
        loadListener = listener;
        Request request = new Request("READ_ORG_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        sdk.request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (listener == null || loadListener != listener) {
                    return;
                }
                loadListener = null;
                if (status.isSuccess()) {
                    listener.onCompleted();
                } else {
                    listener.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    /** Drops the running load: its listener hears nothing more. */
    public void cleanup() {
        loadListener = null;
    }
}
