package com.belrazo.binder.service.interactor;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/**
 * Loads the files of a binder's folder.
 */
public interface SubFileLoader {

    /**
     * Binds the loader to a binder; folderId and listener may be null.
     */
    void init(BinderObject binder, String folderId, BaseApi.Callback<List<BinderFile>> listener);

    /**
     * The files in the folder (a folder entity, or the binder itself).
     */
    void loadSubFiles(BaseEntity folder, BaseApi.Callback<List<BinderFile>> callback);

    void cleanup();
}
