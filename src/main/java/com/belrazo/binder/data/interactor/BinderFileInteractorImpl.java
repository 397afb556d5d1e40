/*
 * Runs the file operations of one binder. init stores the binder and builds a SubFileSubscriber
 * for it; listPages reads folders through that subscriber; copyPages and movePages send requests,
 * built by Requests, against the binder's id. init must run before any other method, because
 * binder and files stay null until it does. Callbacks are wrapped in BaseApi.Callback adapters
 * that pass results and errors through unchanged. After cleanup, files is null, so listPages needs
 * a new init.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.SubFileSubscriber;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one binder: listed through SubFileSubscriber, copied in with COPY_FILES, moved
 * between its folders with MOVE_FILES.
 */
public class BinderFileInteractorImpl implements BinderFileInteractor {

    /**
     * The binder set by init is read for every request and for each copied file.
     */
    private UserBinder binder;
    private SubFileSubscriber files;

    @Override
    public void init(UserBinder binder, String folderId, final Callback<List<BinderFile>> listener) {
        this.binder = binder;
        // The subscriber gets a BinderObject that carries only the binder id.
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getBinderId());
        files = new SubFileSubscriber();
        // A null listener is passed on as null rather than as a wrapper.
        files.init(object, folderId, listener == null ? null : new BaseApi.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                listener.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }
        });
    }

    @Override
    public void listPages(BinderFolder folder, final Callback<List<BinderFile>> callback) {
        files.loadSubFiles(folder, new BaseApi.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void copyPages(List<BinderFile> from, String fromBinderId, BinderFolder toFolder, List<String> names,
                          boolean suppressFeed, boolean keepCreator, final Callback<List<BinderFile>> callback) {
        // The file ids keep the order of the list given.
        List<String> ids = new ArrayList<>();
        for (BinderFile file : from) {
            ids.add(file.getId());
        }
        // The request targets this binder, which is the destination. The source binder goes
        // separately as "from_binder_id".
        Request req = Requests.newRequest("COPY_FILES", binder.getBinderId(), null);
        req.addDataItem("from_binder_id", fromBinderId);
        req.addDataItem("file_ids", ids);
        // Without names, the key is left out of the request entirely.
        if (names != null) {
            req.addDataItem("names", names);
        }
        // A null folder sends no "parent_id", which the interface defines as the binder's top
        // level.
        if (toFolder != null) {
            req.addDataItem("parent_id", toFolder.getId());
        }
        // These two flags go as request arguments, not as data items.
        req.addArgument("supress_feed", suppressFeed);
        req.addArgument("keep_creator", keepCreator);
        Requests.send(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    // On failure the callback gets the error through Requests.fail and receives no
                    // list.
                    Requests.fail(status, callback);
                    return;
                }
                List<BinderFile> copies = new ArrayList<>();
                // Each id under "files" becomes a BinderFile of this binder with only its id set.
                // For example, two ids give two files, in the answer's order.
                for (String id : Requests.ids(status, "files")) {
                    BinderFile file = new BinderFile();
                    file.setBinderId(binder.getBinderId());
                    file.setId(id);
                    copies.add(file);
                }
                callback.onCompleted(copies);
            }
        });
    }

    @Override
    public void movePages(List<BinderFile> files, BinderFolder toFolder, Callback<Void> callback) {
        List<String> ids = new ArrayList<>();
        for (BinderFile file : files) {
            ids.add(file.getId());
        }
        Request req = Requests.newRequest("MOVE_FILES", binder.getBinderId(), null);
        req.addDataItem("file_ids", ids);
        if (toFolder != null) {
            req.addDataItem("parent_id", toFolder.getId());
        }
        // The callback goes straight to Requests.send, which reports the answer.
        Requests.send(req, callback);
    }

    @Override
    public void cleanup() {
        // The null check makes cleanup before init, or a second cleanup, do nothing.
        if (files != null) {
            files.cleanup();
            files = null;
        }
    }
}
