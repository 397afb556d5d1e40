package com.belrazo.binder.service.interactor;

import com.belrazo.binder.model.entity.User;
import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.ImportTarget;
import com.belrazo.binder.service.BaseApi;

/**
 * Imports files handed over from the desktop into a binder.
 */
public interface DesktopImporter {

    /**
     * The user who imports; progress, when given, hears each file done.
     */
    void init(User user, BaseApi.Callback<String> progress);

    void importFiles(DesktopFiles files, ImportTarget target, String binderId, BaseApi.Callback<Void> callback);

    void cleanup();
}
