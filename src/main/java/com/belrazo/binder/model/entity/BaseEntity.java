package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One object of the client SDK's local store: the object id (a user, binder or org) and the id
 * of an item in it (empty for the object itself). Properties are read from the store on every
 * call; numbers and lists come as text and are parsed here.
 */
public class BaseEntity {

    /** Progress and result of a property transfer (a download of a file-valued property). */
    public interface EntityListener {
        void onCompleted(String id, String result);

        void onError(String id, int errorCode, String errorMessage);

        void onProgress(String id, long progress, long total);
    }

    protected String objectId;

    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getStringProperty(String name) {
        return EntityStore.getStringProperty(objectId, id, name);
    }

    public boolean getBooleanProperty(String name) {
        return EntityStore.getBooleanProperty(objectId, id, name);
    }

    public long getLongProperty(String name) {
        String value = getStringProperty(name);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getIntProperty(String name) {
        return (int) getLongProperty(name);
    }

    /** A list property, or null when the store holds none. */
    public List<String> getListProperty(String name) {
        String value = getStringProperty(name);
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            list.add(value);
        }
        return list;
    }

    /**
     * Asks the server for one property with its file (RETRIEVE_PROPERTY, download). The answer
     * goes to the callback under the given request id.
     */
    public void requestProperty(String name, String requestId, SdkClient.ResponseHandler callback) {
        SdkClient sdk = SdkProvider.getSdk();
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setRequestId(requestId);
        req.setObjectId(objectId);
        req.setItemId(id);
        req.addArg("properties", Arrays.asList(name));
        req.setDownload(true);
        sdk.sendRequest(req, callback);
    }
}
