package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.binder.core.SdkProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A page or file of a binder. Its file is downloaded through the property channel; listeners
 * added while a download runs hear its end too.
 */
public class Attachment extends BinderItem2 {

    private final List<EntityListener> listeners = new ArrayList<>();

    private String downloadKey;

    public int getPageCount() {
        return getIntProperty("page_count");
    }

    public long getRotation() {
        return getLongProperty("rotation");
    }

    public boolean isDownloaded() {
        return getBooleanProperty("is_downloaded");
    }

    public boolean isLocal() {
        return SdkProvider.getSdk().isLocalObject(objectId);
    }

    /** The document this page belongs to, or null when it has none. */
    public Document getDocument() {
        String documentId = getStringProperty("document");
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        Document document = new Document();
        document.setObjectId(objectId);
        document.setId(documentId);
        return document;
    }

    public void addListener(EntityListener listener) {
        listeners.add(listener);
    }

    public void download(EntityListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (downloadKey != null) {
            return;
        }
        downloadKey = UUID.randomUUID().toString();
        requestProperty("file", downloadKey, new PropertyUploadCallback("file", new EntityListener() {
            @Override
            public void onCompleted(String id, String result) {
                downloadKey = null;
                for (EntityListener l : drain()) {
                    l.onCompleted(objectId, result);
                }
            }

            @Override
            public void onError(String id, int errorCode, String errorMessage) {
                downloadKey = null;
                for (EntityListener l : drain()) {
                    l.onError(objectId, errorCode, errorMessage);
                }
            }

            @Override
            public void onProgress(String id, long progress, long total) {
                for (EntityListener l : new ArrayList<>(listeners)) {
                    l.onProgress(objectId, progress, total);
                }
            }
        }));
    }

    private List<EntityListener> drain() {
        List<EntityListener> out = new ArrayList<>(listeners);
        listeners.clear();
        return out;
    }

    /** The binder file this page or file is: itself when it names none. */
    public BinderFile getFile() {
        String fileId = getStringProperty("file");
        BinderFile file = new BinderFile();
        file.setObjectId(objectId);
        file.setId(fileId == null || fileId.isEmpty() ? id : fileId);
        return file;
    }

    public String getDownloadUrl() {
        return getStringProperty("url");
    }

    /** The kind of media: 30 and 70 a video, 40 an audio file (as the chat plays them), else 0. */
    public int getFileType() {
        return getIntProperty("file_type");
    }

    /** The downloaded file on the device, or null. */
    public String getLocalPath() {
        return getStringProperty("local_path");
    }

    /** Downloaded or downloadable now. */
    public boolean isAvailable() {
        return isDownloaded() || getDownloadUrl() != null;
    }

    public boolean isReady() {
        return !getBooleanProperty("is_converting");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public boolean isHidden() {
        return getBooleanProperty("is_hidden");
    }
}
