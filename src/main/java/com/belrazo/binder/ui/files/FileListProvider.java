package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderObject;

import java.util.List;

/**
 * The files a viewer can page through.
 */
public interface FileListProvider {

    List<BinderObject> getFiles();
}
