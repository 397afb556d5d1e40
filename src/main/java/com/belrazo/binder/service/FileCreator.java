/*
 * Declares the calls that create files of several kinds under a folder of the binder given to
 * setBinder, each reporting a BinderFile to its callback. Several of them also return a
 * JsonResponse to the caller, while the rest report only through the callback.
 * generateUploadFileFeed works from a SyncTask, the type whose uploadId and uploadFileId fields
 * carry an upload's ids.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;

/**
 * Creates and uploads files in one binder. setBinder must run first.
 */
public interface FileCreator extends BaseApi {

    void setBinder(BinderObject binder);

    void createWhiteboardFile(BinderFolder parent, int width, int height, String title, boolean suppress_feed, Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder parent, String path, String title, boolean suppress_feed, Callback<BinderFile> callback);

    void createWebFile(BinderFolder parent, String path, String title, int width, int height, String thumbnailPath, boolean suppress_feed, Callback<BinderFile> callback);

    /**
     * Image, video, clip and location sizes are long, while whiteboard and web sizes are int.
     */
    JsonResponse createImageFile(BinderFolder parent, String path, String title, long width, long height, String thumbAgingPath,
                                 String originalPath, boolean suppress_feed, Callback<BinderFile> callback);

    JsonResponse createVideoFile(BinderFolder parent, String path, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean suppress_feed, Callback<BinderFile> callback);

    void createClipFile(BinderFolder parent, String path, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean suppress_feed, Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder parent, String path, String title, boolean suppress_feed, Callback<BinderFile> callback);

    /**
     * Location files alone take a map of string tags.
     */
    JsonResponse createLocationFile(BinderFolder parent, String path, String title, long width, long height, String thumbAgingPath, Map<String, String> tags, boolean suppress_feed, Callback<BinderFile> callback);

    void generateUploadFileFeed(SyncTask task);
}
