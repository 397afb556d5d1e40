package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.DesktopFolder;
import com.belrazo.binder.model.entity.OrgUser;

import java.util.List;

/**
 * Imports files handed over from the desktop into a folder of a binder.
 */
public interface DesktopFileImporter extends Interactor {

    void init(OrgUser user, Callback<String> progress);

    void importFiles(DesktopFiles files, DesktopFolder folder, List<String> permissions, Callback<Void> callback);

    void cleanup();
}
