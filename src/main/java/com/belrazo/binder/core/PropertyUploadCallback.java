/*
 * Turns an SDK answer, whether it arrives as a Response or a ResponseStatus, into one deliver
 * step. That step tells the listener the progress, the finished value of the named property, or
 * the error. Both onResponse overloads pass the same fields, so the listener sees one shape either
 * way.
 */
package com.belrazo.binder.core;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseStatus;

/**
 * Answer of a property download (RETRIEVE_PROPERTY with download): while it runs the listener
 * hears the progress, at the end the local path of the file (properties.NAME) or the error.
 */
public class PropertyUploadCallback implements SdkClient.ResponseCallback {

    private final String name;

    private final BaseEntity.EntityListener listener;

    public PropertyUploadCallback(String name, BaseEntity.EntityListener listener) {
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void onResponse(Response response, String requestId) {
        deliver(response.isCompleted(), response.isSuccess(), response.getData(),
                response.getErrorCode(), response.getErrorMessage(), requestId);
    }

    @Override
    public void onResponse(ResponseStatus status, String requestId) {
        deliver(status.isCompleted(), status.isSuccess(), status.getContent(),
                status.getErrorCode(), status.getErrorMessage(), requestId);
    }

    private void deliver(boolean completed, boolean success, DataNode data, int errorCode,
                         String errorMessage, String requestId) {
        // Without a listener the answer is dropped.
        if (listener == null) {
            return;
        }
        // An unfinished answer reports its counts, such as progress 512 of total 2048. Without
        // data it reports nothing.
        if (!completed) {
            if (data != null) {
                listener.onProgress(requestId, data.getLong("progress"), data.getLong("total"));
            }
        } else if (success) {
            // A successful answer with no data or no properties node still completes, with null as
            // the value.
            DataNode props = data == null ? null : data.getNode("properties");
            listener.onCompleted(requestId, props == null ? null : props.getString(name));
        } else {
            listener.onError(requestId, errorCode, errorMessage);
        }
    }
}
