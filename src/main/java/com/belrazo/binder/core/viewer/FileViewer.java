package com.belrazo.binder.core.viewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.files.FileListProvider;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.util.Log;

/**
 * Opens a binder file in a viewer: set the screen, the file (and the list it belongs to), then
 * launch.
 */
public class FileViewer {
    private static final String TAG = "FileViewer";
    private static final FileViewer INSTANCE = new FileViewer();

    private Activity activity;
    private BinderObject file;
    private FileListProvider provider;

    public static FileViewer getInstance() {
        return INSTANCE;
    }

    public void reset() {
        activity = null;
        file = null;
        provider = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFile(BinderObject file) {
        this.file = file;
    }

    public void setFileProvider(FileListProvider provider) {
        this.provider = provider;
    }

    /** Views the file's path or url with the device's viewer. */
    public void launch() {
        if (activity == null || file == null) {
            Log.w(TAG, "launch: no screen or file");
            return;
        }
        String location = file.getStringProperty("path");
        if (location == null) {
            location = file.getStringProperty("url");
        }
        if (location == null) {
            Log.w(TAG, "launch: the file has no path");
            return;
        }
        // A local file goes to the viewer as a content address of the app's file provider.
        Uri uri = location.contains("://") ? Uri.parse(location)
                : FileUriUtils.getUriForFile(activity, new java.io.File(location));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "launch: no viewer for {}", location);
        }
    }
}
