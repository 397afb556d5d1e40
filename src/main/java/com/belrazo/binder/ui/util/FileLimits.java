package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

/**
 * The hard limit of an upload's size.
 */
public class FileLimits {
    private static final String TAG = "FileLimits";

    /** The largest file an upload takes. */
    public static final long MAX_FILE_SIZE = 100L * 1024 * 1024;

    public static boolean exceedsLimit(String path) {
        return path != null && new File(path).length() > MAX_FILE_SIZE;
    }

    public static boolean exceedsLimit(List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (exceedsLimit(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notes an upload error that a size limit explains (413).
     */
    public static void handleError(int errorCode) {
        if (errorCode == 413) {
            Log.w(TAG, "the server refused a file over its size limit");
        }
    }
}
