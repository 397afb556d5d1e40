package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.util.Log;

/**
 * Opens a binder file in a viewer of the device.
 */
public class ItemOpener {
    private static final String TAG = "ItemOpener";

    /**
     * Opens the file (its path or url) from the current screen; type "PDF" opens it as a PDF.
     */
    public static void openFile(BinderFile file, String type) {
        Activity activity = AppEnvironment.getCurrentActivity();
        String location = file == null ? null : file.getStringProperty("path");
        if (location == null && file != null) {
            location = file.getStringProperty("url");
        }
        if (activity == null || location == null) {
            Log.w(TAG, "openFile: nothing to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A local file goes to the viewer as a content address of the app's file provider.
        Uri uri = location.contains("://") ? Uri.parse(location)
                : FileUriUtils.getUriForFile(activity, new java.io.File(location));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if ("PDF".equals(type)) {
            intent.setDataAndType(uri, "application/pdf");
        } else {
            intent.setData(uri);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openFile: no viewer for {}", location);
        }
    }
}
