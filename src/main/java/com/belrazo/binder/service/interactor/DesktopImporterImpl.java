/*
 * Uploads the files handed over from the desktop into one folder of a binder, one at a time.
 * importFiles makes a new file creator for the binder and a folder that refers to the binder id
 * and the target's folder id, then starts importNext at index 0. Each successful upload reports
 * its path to progress and moves on to the next index. The first failure ends the chain. After
 * cleanup, the next step stops without calling back.
 */
package com.belrazo.binder.service.interactor;

import com.belrazo.binder.model.entity.User;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.ImportTarget;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.FileCreator;

import java.io.File;
import java.util.List;

/**
 * Uploads each desktop file into the target folder of the binder, one after another; the
 * callback hears the end, or the first failure.
 */
public class DesktopImporterImpl implements DesktopImporter {

    private BaseApi.Callback<String> progress;
    /**
     * This is replaced on each importFiles call. Setting it to null in cleanup is what stops a
     * running chain.
     */
    private FileCreator fileCreator;

    @Override
    public void init(User user, BaseApi.Callback<String> progress) {
        // The user is not kept; only progress is stored.
        this.progress = progress;
    }

    @Override
    public void importFiles(DesktopFiles files, ImportTarget target, String binderId, BaseApi.Callback<Void> callback) {
        BinderObject binder = new BinderObject();
        binder.setBinderId(binderId);
        fileCreator = new FileCreatorImpl();
        fileCreator.setBinder(binder);
        BinderFolder folder = new BinderFolder();
        folder.setObjectId(binderId);
        folder.setId(target.getFolderId());
        importNext(files.getPaths(), 0, folder, callback);
    }

    private void importNext(final List<String> paths, final int index, final BinderFolder folder,
                            final BaseApi.Callback<Void> callback) {
        // After cleanup the chain ends silently, and the callback hears neither completion nor an
        // error.
        if (fileCreator == null) {
            return;
        }
        // With two paths, indexes 0 and 1 are uploaded and index 2 completes the chain. An empty
        // list completes at once.
        if (index >= paths.size()) {
            callback.onCompleted(null);
            return;
        }
        final String path = paths.get(index);
        // The file name is the last part of the path, so "/tmp/a.pdf" is uploaded as "a.pdf".
        fileCreator.uploadResourceFile(folder, path, new File(path).getName(), false, new BaseApi.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                if (progress != null) {
                    progress.onCompleted(path);
                }
                importNext(paths, index + 1, folder, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                // The remaining files are not tried, and progress is not told about the failure.
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        fileCreator = null;
        progress = null;
    }
}
