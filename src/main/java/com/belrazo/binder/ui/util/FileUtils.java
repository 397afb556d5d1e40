package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * File name helpers, and saving an image.
 */
public class FileUtils {

    /**
     * Saves the image as a PNG under the name in the app's pictures folder; false when it could
     * not be written.
     */
    public static boolean saveImage(android.app.Activity activity, android.graphics.Bitmap bitmap, String name) {
        if (activity == null || bitmap == null) {
            return false;
        }
        java.io.File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        java.io.File file = new java.io.File(dir, name + ".png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * The name, or, when a file of the list already has it, the name with the first free " (n)"
     * before its extension: "a.pdf" next to "a.pdf" gives "a (1).pdf".
     */
    public static String getUniqueName(String name, List<BinderFile> files) {
        if (name == null) {
            return null;
        }
        Set<String> taken = new HashSet<>();
        if (files != null) {
            for (BinderFile file : files) {
                if (file.getName() != null) {
                    taken.add(file.getName());
                }
            }
        }
        if (!taken.contains(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + " (" + n + ")" + ext;
            if (!taken.contains(candidate)) {
                return candidate;
            }
        }
    }

    /** A file its owner may remove: not one being signed. */
    public static boolean isRemovable(com.belrazo.binder.model.entity.BinderItem2 file) {
        return file != null && !file.getBooleanProperty("is_signing");
    }

    /** Shares the file's name and address to another app. */
    public static void shareFile(com.belrazo.binder.ui.files.FilesPresenter presenter,
                                 com.belrazo.binder.model.entity.BinderItem2 file, String objectId) {
        com.belrazo.binder.framework.share.ShareHelper helper = com.belrazo.binder.framework.share.ShareHelper.getInstance();
        helper.setFiles(java.util.Collections.singletonList(file));
        helper.share(true, false, file.getStringProperty("name"), 1);
    }
}
