/*
 * Every create method checks the binder, gives the request a fresh UUID id and the binder's object
 * id, and adds its own type-specific data plus the supress_feed argument. It then passes
 * SdkClient.sendRequest a handler that routes the answer through handleCreateFileResponse.
 * uploadResourceFile works differently: it first calls generateUploadFileFeed, which sends
 * GET_UPLOAD_FEED_ID with no handler and reads the returned response at once, and it sends the
 * upload only when both ids came back. Shared state is the binder field, read at each call, and
 * the client taken once from SdkProvider. Several methods also return whatever sendRequest
 * returned.
 */
package com.belrazo.binder.service.interactor;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.service.BaseApi.Callback;
import com.belrazo.binder.service.FileCreator;
import com.belrazo.binder.service.SyncTask;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.SdkClient.ResponseHandler;
import com.belrazo.isdk.protocol.JsonData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds CREATE_FILE and UPLOAD_ORIGINAL_FILE requests for the binder given to setBinder() and
 * turns each response into a BinderFile for the caller's Callback. Every create method throws
 * IllegalStateException until setBinder() has set a binder.
 */
public class FileCreatorImpl implements FileCreator {

    /**
     * Log tag passed to every Log call in this class.
     */
    private final static String TAG = "c0";

    /**
     * Null until setBinder(). Each create call reads its object id while building the request, so
     * a later setBinder() affects only requests built after it.
     */
    private BinderObject binder;
    /**
     * Set once in the constructor. Every request goes through it, including the GET_UPLOAD_FEED_ID
     * call whose returned response is read directly.
     */
    private SdkClient client;

    public FileCreatorImpl() {
        this.client = SdkProvider.getClient();
    }

    @Override
    public void setBinder(BinderObject binder) {
        // May be called again. Each response keeps the object id of the binder its request was
        // sent to.
        this.binder = binder;
    }

    /**
     * Create a white-board file.
     */
    @Override
    public void createWhiteboardFile(BinderFolder parent, int width, int height, String title, boolean suppress_feed, final Callback<BinderFile> callback) {
        // Every create method has this guard. Without setBinder() there is no object id to address
        // the request to.
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        // A new random UUID for each call, so each request gets its own id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // The request is flagged local when the client reports the binder's object id as local.
        // Every create method does this except uploadResourceFile.
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        req.addData("type", "whiteboard");
        // Only an exact zero falls back to a default. Width 0 and height 0 become 768 by 1024, and
        // width 0 with height 600 becomes 768 by 600. Negative values pass through unchanged.
        if (width == 0) {
            width = 768;
        }
        if (height == 0) {
            height = 1024;
        }

        req.addData("width", width);
        req.addData("height", height);
        // A null title is sent as an empty name, so the name key is always present here.
        req.addData("name", (title == null) ? "" : title);
        // With no parent folder, no parent id is set on the request.
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        // Passed as a request argument rather than as data, under the key supress_feed. Every
        // create method does the same.
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createWhiteboardFile(), req={}", req);
        // Copied into a final local so the anonymous handler can use it.
        final String objectId = binder.getObjectId();
        // send command
        this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                // Success and error both go through the shared handler below.
                handleCreateFileResponse(response, objectId, callback);
            }
        });
    }

    /**
     * Upload a resource file.
     */
    @Override
    public JsonResponse uploadResourceFile(BinderFolder parent, String path, String title, boolean suppress_feed, final Callback<BinderFile> callback) {
        // Delegates with a null type and a media length of 0, so neither type nor media_length is
        // sent.
        return uploadResourceFile(parent, path, title, null, 0L, suppress_feed, callback);
    }

    /** Upload a file of that type ("audio": a voice message) and media length in milliseconds. */
    public JsonResponse uploadResourceFile(BinderFolder parent, String path, String title, String type, long mediaLength,
                                           boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        // StringUtils.isEmpty rejects both null and "" paths before any request is made.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // generate upload id for this file.
        SyncTask task = new SyncTask();
        // Fills task.uploadId and task.uploadFileId from the GET_UPLOAD_FEED_ID response. If
        // either is unset, this method returns null and sends no upload request.
        generateUploadFileFeed(task);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", task.uploadId, task.uploadFileId);
        if (StringUtils.isEmpty(task.uploadId) || StringUtils.isEmpty(task.uploadFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            // The callback is not invoked on this path, so a null return is the only sign that
            // nothing was sent.
            return null;
        }

        // create command
        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // Marks the request as needing upload. Image, video and clip requests set this too;
        // whiteboard, web, url and location requests do not.
        req.setNeedUpload(true);
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        // The GET_UPLOAD_FEED_ID response key upload_feed_id arrives here under the key upload_id,
        // while upload_file_id keeps its name.
        req.addData("upload_id", task.uploadId);
        req.addData("upload_file_id", task.uploadFileId);
        // type and media_length are sent together or not at all. Type "audio" with 4500 sends
        // both; a null type skips both, even when mediaLength is nonzero.
        if (type != null) {
            req.addData("type", type);
            req.addData("media_length", mediaLength);
        }
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        JsonResponse response = this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });

        // The value sendRequest returned, handed back unchanged.
        return response;
    }

    /**
     * Create a web file.
     */
    @Override
    public void createWebFile(BinderFolder parent, String path, String title, int width, int height, String thumbnailPath, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        // StringUtils.isEmpty rejects both null and "".
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        // Only type, path, name, the optional parent and the feed argument go into this request.
        req.addData("type", "web");
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createWebFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });
    }

    /**
     * Create an image file.
     */
    @Override
    public JsonResponse createImageFile(BinderFolder parent, String path, String title, long width, long height, String thumbAgingPath,
            String originalPath, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        // Marks the request as needing upload, as the video, clip and upload requests also do.
        req.setNeedUpload(true);
        req.addData("type", "image");
        req.addData("width", width);
        req.addData("height", height);
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        // The thumbnail key is added only for a non-empty path, so "" is treated like null.
        if (!StringUtils.isEmpty(thumbAgingPath)) {
            req.addData("thumbnail_path", thumbAgingPath);
        }
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        // Set original path if available
        if (!StringUtils.isEmpty(originalPath)) {
            req.addData("original_path", originalPath);
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createImageFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        JsonResponse response = this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });

        // The value sendRequest returned, handed back unchanged.
        return response;
    }

    /**
     * Create a video file.
     */
    @Override
    public JsonResponse createVideoFile(BinderFolder parent, String path, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        req.setNeedUpload(true);
        req.addData("type", "video");
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        // The thumbnail and background keys are added only when StringUtils.isNotEmpty passes.
        // Width, height and media_length are always sent, zero included.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addData("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addData("background_path", backgroundPath);
        }
        req.addData("width", width);
        req.addData("height", height);
        req.addData("media_length", mediaLength);
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createVideoFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        JsonResponse response = this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });

        // The value sendRequest returned, handed back unchanged.
        return response;
    }

    /**
     * Create a clip file.
     */
    @Override
    public void createClipFile(BinderFolder parent, String path, String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        req.setNeedUpload(true);
        // Sent with type "note". Otherwise the data keys and conditions match createVideoFile, but
        // this method returns nothing.
        req.addData("type", "note");
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        // Thumbnail and background keys are sent only for non-empty paths. Width, height and
        // media_length are always sent.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addData("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addData("background_path", backgroundPath);
        }
        req.addData("width", width);
        req.addData("height", height);
        req.addData("media_length", mediaLength);
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createClipFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });
    }

    /**
     * Create a url file.
     */
    @Override
    public JsonResponse createUrlFile(BinderFolder parent, String path, String title, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        if (StringUtils.isEmpty(path)) {
            // The message names <url> because path is sent under the url key below.
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        // Unlike the other CREATE_FILE requests, the link goes under url rather than path.
        req.addData("type", "url");
        req.addData("url", path);
        // Unlike the other create methods, the name key is left out entirely when
        // StringUtils.isEmpty(title) is true, rather than sent as an empty string.
        if (!StringUtils.isEmpty(title)) {
            req.addData("name", title);
        }
        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createUrlFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        JsonResponse response = this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });

        // The value sendRequest returned, handed back unchanged.
        return response;
    }

    /**
     * Create a geo location file.
     */
    @Override
    public JsonResponse createLocationFile(BinderFolder parent, String path, String title, long width, long height, String thumbAgingPath, Map<String, String> tags, boolean suppress_feed, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call setBinder() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // create command
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (this.client.isLocalObject(binder.getObjectId())) {
            req.setLocal(true);
        }
        req.addData("type", "geo_location");
        req.addData("path", path);
        req.addData("name", (title == null) ? "" : title);
        // Width and height are sent as given, with no default when they are zero.
        req.addData("width", width);
        req.addData("height", height);
        // The thumbnail key is added only for a non-empty path.
        if (StringUtils.isNotEmpty(thumbAgingPath)) {
            req.addData("thumbnail_path", thumbAgingPath);
        }
        // A null map sends no tags key, and an empty map sends an empty list. Each entry becomes
        // one object, e.g. {city: Oslo} gives [{name: city, string_value: Oslo}]. The list follows
        // the map's key iteration order.
        if (tags != null) {
            List<JSONObject> list = new ArrayList<>();
            Set<String> keys = tags.keySet();
            try {
                for (String key : keys) {
                    JSONObject json = new JSONObject();
                    json.put("name", key);
                    json.put("string_value", tags.get(key));
                    list.add(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added as a List of JSONObject, so the client's data serialization must accept that
            // type.
            req.addData("tags", list);
        }

        if (parent != null) {
            req.setParentId(parent.getId());
        }
        req.addArgument("supress_feed", suppress_feed);

        Log.i(TAG, "createLocationFile(), req={}", req);
        final String objectId = binder.getObjectId();
        // send command
        JsonResponse response = this.client.sendRequest(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String itemId) {
                handleCreateFileResponse(response, objectId, callback);
            }
        });

        // The value sendRequest returned, handed back unchanged.
        return response;
    }

    /**
     * Generate the unique upload id to upload resource file next step.
     */
    @Override
    public void generateUploadFileFeed(final SyncTask task) {
        // A null task is logged and ignored. uploadResourceFile always passes a new SyncTask, so
        // this branch matters only to other callers.
        if (task == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }

        // create command
        JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        // Requires setBinder() first. binder is dereferenced here without the guard the create
        // methods use, so a null binder throws NullPointerException.
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "generateUploadFileFeed(), req={}", req);
        // send command; the returned answer is read here, so the ids are set when this returns
        JsonResponse response = this.client.sendRequest(req, null);
        // On a non-success status or missing data the task is left untouched. For the fresh task
        // in uploadResourceFile, its empty-id check then returns null.
        if (response.getStatus() == JsonResponse.Status.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                // Both ids are read from the same data object. uploadResourceFile requires both to
                // be non-empty.
                task.uploadId = data.getString("upload_feed_id");
                task.uploadFileId = data.getString("upload_file_id");
            }
        }
    }

    /**
     * Shared by every create and upload handler. SUCCESS completes with a BinderFile or null, and
     * ERROR forwards the code and message. Any other status reaches no callback. A null callback
     * is allowed on every branch.
     */
    private void handleCreateFileResponse(JsonResponse response, String objectId, final Callback<BinderFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);
        JsonResponse.Status status = response.getStatus();
        if (status == JsonResponse.Status.SUCCESS) {
            JsonData data = response.getData();
            BinderFile item = null;
            if (data != null) {
                String id = null;
                // file_id may arrive as a list, and then only the first element's item_id is used:
                // [{item_id: A}, {item_id: B}] gives A. A null first element leaves id null.
                List<JsonData> list = data.getList("file_id");
                if (list != null && !list.isEmpty()) {
                    JsonData e = list.get(0);
                    if (e != null) {
                        id = e.getString("item_id");
                    }
                } else {
                    // When the list is null or empty, file_id is read as a plain string instead.
                    id = data.getString("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                // A BinderFile is built only when StringUtils.isEmpty(id) is false. Otherwise the
                // callback completes with null.
                if (!StringUtils.isEmpty(id)) {
                    item = new BinderFile();
                    item.setItemId(id);
                    // objectId is the binder's id taken when the request was sent.
                    item.setObjectId(objectId);
                }
            }
            // Reached on SUCCESS even when data is null, in which case the callback gets null.
            if (callback != null) {
                callback.onCompleted(item);
            }
        } else if (status == JsonResponse.Status.ERROR) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }
}
