package com.belrazo.binder.model.entity;

/**
 * Where imported files go: a folder of the binder (null: its top level).
 */
public class ImportTarget {

    private final String folderId;

    public ImportTarget(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }
}
