package com.belrazo.binder.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a content or file uri, when there is one.
 */
public class FileUriUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** A content address other apps may read the file at (the app's file provider). */
    public static Uri getUriForFile(Context context, java.io.File file) {
        return android.support.v4.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }

    /** Opens the file in an app that views its kind, when there is one. */
    public static void openFile(android.app.Activity activity, Uri uri, String name) {
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(name));
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (ToastUtils.canResolve(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
