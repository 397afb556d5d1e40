package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.List;

/**
 * The soft limit of an upload's size: larger files still upload, with a warning.
 */
public class FileSizeUtils {

    public static final long WARNING_SIZE = 25L * 1024 * 1024;

    public static boolean isOversized(List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (path != null && new File(path).length() > WARNING_SIZE) {
                    return true;
                }
            }
        }
        return false;
    }
}
