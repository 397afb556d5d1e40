package com.belrazo.binder.ui.files;

/**
 * A presenter that shows the files of a binder: the binder whose files it shares.
 */
public interface FilesPresenter {
    String getBinderId();
}
