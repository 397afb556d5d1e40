/*
 * Reads the file list of one folder in a binder through RETRIEVE_LIST requests on the binder SDK,
 * turning each returned entry into a BinderFile on which it sets only the binder's object id and
 * the entry id. init stores the binder, folder and listener that later requests read, so it must
 * run before loadSubFiles, which needs the binder. With a listener, init also opens a subscription
 * whose initial response feeds the listener and whose updates each trigger a fresh one-off list
 * request. cleanup ends the subscription and drops the listener.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.service.interactor.SubFileLoader;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Loads a folder's files with RETRIEVE_LIST "files" of the binder (parent_id: the folder's item
 * id, none for the binder's top level). A listener given to init also hears the list again
 * whenever the binder's files change, until cleanup.
 */
public class SubFileSubscriber implements SubFileLoader {
    private static final String TAG = "SubFileSubscriber";

    private final BinderSdk sdk = SdkProvider.getBinderSdk();
    private BinderObject binder;
    /**
     * Parent for subscription requests; null lists the binder's top level.
     */
    private String folderId;
    private BaseApi.Callback<List<BinderFile>> listener;
    /**
     * The subscribe request's id, also the key for subscribe and unsubscribe; null while no
     * subscription is open.
     */
    private String subscriptionId;

    @Override
    public void init(BinderObject binder, String folderId, BaseApi.Callback<List<BinderFile>> listener) {
        this.binder = binder;
        this.folderId = folderId;
        this.listener = listener;
        // Without a listener nothing is subscribed and only loadSubFiles calls produce lists.
        if (listener != null) {
            subscribe();
        }
    }

    @Override
    public void loadSubFiles(BaseEntity folder, final BaseApi.Callback<List<BinderFile>> callback) {
        // A null folder or a null or empty id all mean the top level; init's folderId plays no
        // part here.
        String parent = folder == null || folder.getId() == null || folder.getId().isEmpty() ? null : folder.getId();
        Request req = newRequest(parent);
        Log.d(TAG, "loadSubFiles(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                deliver(status, callback);
            }
        });
    }

    @Override
    public void cleanup() {
        if (subscriptionId != null) {
            sdk.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        listener = null;
    }

    private void subscribe() {
        Request req = newRequest(folderId);
        req.setSubscribe(true);
        subscriptionId = req.getRequestId();
        sdk.subscribe(subscriptionId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                // Reads the listener field when the response arrives, so after cleanup deliver
                // finds null and drops the response.
                deliver(status, listener);
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                // The pushed content is ignored; the list is fetched again, and listener is read
                // once more on that response.
                if (listener != null) {
                    sdk.sendRequest(newRequest(folderId), new BinderSdk.ResponseHandler() {
                        @Override
                        public void onResponse(ResponseStatus status, String requestId) {
                            deliver(status, listener);
                        }
                    });
                }
            }
        });
        sdk.sendSubscribeRequest(req);
    }

    private Request newRequest(String parent) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("property", "files");
        if (parent != null) {
            req.addDataItem("parent_id", parent);
        }
        return req;
    }

    private void deliver(ResponseStatus status, BaseApi.Callback<List<BinderFile>> callback) {
        if (callback == null) {
            return;
        }
        if (!status.isSuccess()) {
            callback.onError(status.getErrorCode(), status.getErrorMessage());
            return;
        }
        List<BinderFile> files = new ArrayList<>();
        DataNode data = status.getContent();
        // A success without content or without a files list yields an empty list, not an error.
        List<DataNode> list = data == null ? null : data.getList("files");
        if (list != null) {
            for (DataNode entry : list) {
                BinderFile file = new BinderFile();
                file.setObjectId(binder.getObjectId());
                file.setId(entry.getString("id"));
                files.add(file);
            }
        }
        callback.onCompleted(files);
    }
}
