package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The files of one binder.
 */
public interface BinderFileInteractor extends Interactor {

    /** folderId and listener may be null. */
    void init(UserBinder binder, String folderId, Callback<List<BinderFile>> listener);

    /** The files in the folder (null: the binder's top level). */
    void listPages(BinderFolder folder, Callback<List<BinderFile>> callback);

    /**
     * Copies files of another binder into this one under the names given (one per file).
     */
    void copyPages(List<BinderFile> files, String fromBinderId, BinderFolder toFolder, List<String> names,
                   boolean suppressFeed, boolean keepCreator, Callback<List<BinderFile>> callback);

    /** Moves files of this binder into the folder (null: the binder's top level). */
    void movePages(List<BinderFile> files, BinderFolder toFolder, Callback<Void> callback);

    void cleanup();
}
