/*
 * Adapts the service-layer DesktopImporter to this package's Callback. init creates a fresh
 * importer and relays its progress paths. importFiles hands the importer the files, an
 * ImportTarget made from the folder's id, and the folder's object id, then relays success or
 * error. init must come before importFiles, and cleanup releases the importer until the next init.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.DesktopFolder;
import com.belrazo.binder.model.entity.ImportTarget;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.interactor.DesktopImporter;
import com.belrazo.binder.service.interactor.DesktopImporterImpl;

import java.util.List;

/**
 * Imports desktop files into a folder of a binder, file by file (see DesktopImporterImpl).
 */
public class DesktopFileImporterImpl implements DesktopFileImporter {

    private DesktopImporter importer;

    @Override
    public void init(OrgUser user, final Callback<String> progress) {
        importer = new DesktopImporterImpl();
        // A null progress callback is passed on as null rather than wrapped.
        importer.init(user, progress == null ? null : new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String path) {
                progress.onCompleted(path);
            }

            @Override
            public void onError(int errorCode, String message) {
                progress.onError(errorCode, message);
            }
        });
    }

    @Override
    public void importFiles(DesktopFiles files, DesktopFolder folder, List<String> permissions,
                            final Callback<Void> callback) {
        // Success reaches the caller as a null result; errors keep their code and message.
        importer.importFiles(files, new ImportTarget(folder.getId()), folder.getObjectId(), new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // A second call, or one made before init, does nothing.
        if (importer != null) {
            importer.cleanup();
            importer = null;
        }
    }
}
