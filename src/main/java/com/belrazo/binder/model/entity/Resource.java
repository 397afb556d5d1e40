package com.belrazo.binder.model.entity;

/**
 * A resource of a feed (a recording or an attached file).
 */
public class Resource extends BaseEntity {

    /** The file the resource holds, or null. */
    public BinderFile getFile() {
        String fileId = getStringProperty("file");
        if (fileId == null || fileId.isEmpty()) {
            return null;
        }
        BinderFile file = new BinderFile();
        file.setObjectId(objectId);
        file.setId(fileId);
        return file;
    }
}
