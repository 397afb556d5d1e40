/*
 * Lets the meet screen pick content to share and hands the result to a Callback. addFiles starts
 * the system content picker from the fragment under REQUEST_PICK_FILE, and the fragment must pass
 * its activity result to onActivityResult. That method copies the picked document into the app
 * cache under its display name and passes the local path to shareFile. shareHostLocation takes the
 * newest last-known fix among enabled providers and shares it as a geo link. After release, calls
 * that need the fragment or callback return early.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.core.share.ShareContent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderResourceSet;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Picks what the user shares into the meet: files from the device (addFiles, then
 * onActivityResult), or the host's location as a map link; the callback shares them.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    /** Request code of the file picker. */
    static final int REQUEST_PICK_FILE = 20230;

    /**
     * Shares content into the meet and hears how sharing went.
     */
    public interface Callback {
        void shareFile(String name, String path);

        void shareFiles(String name, List<BinderFile> files);

        void shareBoard(String boardId);

        void shareWhiteboard();

        void shareWebLink(String name, String url);

        void shareClip(ShareContent.Clip clip, String name);

        void shareItem(ShareContent.Item item);

        void shareBinderItem(BinderResource resource, BinderResourceSet resourceSet);

        void onProgressChanged(int progress, int total);

        void onUploadFailed(int errorCode, String message);

        void onShareError(int errorCode, String message);

        void onSaveSucceeded();

        void onSaveFailed(int errorCode, String message);
    }

    /**
     * release clears fragment and callback; each public method that uses them checks for null
     * first.
     */
    private Fragment fragment;
    private PermissionHelper permissionHelper;
    private Callback callback;

    public ShareHelper(Fragment fragment, PermissionHelper permissionHelper, Callback callback) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.callback = callback;
    }

    /** Opens the device's file picker. */
    public void addFiles(FragmentManager fragmentManager) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted; CATEGORY_OPENABLE asks for URIs that openInputStream can
        // read, which onActivityResult relies on.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /** A picked file is copied to the app's cache and shared under its name. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns quietly for other requests, a cancelled pick, a missing URI, or once the
        // fragment is detached or released.
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || callback == null || fragment == null || fragment.getContext() == null) {
            return;
        }
        Context context = fragment.getContext();
        Uri uri = data.getData();
        // getName keeps only the last path element of the display name, so "a/b.pdf" becomes
        // "b.pdf" and the copy lands directly in the cache directory.
        String name = new File(displayName(context, uri)).getName();
        // FileOutputStream overwrites any earlier cached file with the same name.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            // When openInputStream returns null the loop is skipped, leaving an empty copy that is
            // still shared.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult: cannot read {}", uri);
            // Any failure while opening, reading or writing is reported with code -1 and the
            // exception's message, and nothing is shared.
            callback.onUploadFailed(-1, e.getMessage());
            return;
        }
        callback.shareFile(name, copy.getAbsolutePath());
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the provider; if the query fails, returns no row, or
     * lacks the column or value, the URI's last path segment is used, then "file".
     */
    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "displayName: {}", e.getMessage());
        }
        String last = uri.getLastPathSegment();
        return last == null ? "file" : last;
    }

    /**
     * Shares the host's last known location as a map link, when the device knows one.
     */
    public void shareHostLocation() {
        if (fragment == null || fragment.getContext() == null || callback == null) {
            return;
        }
        LocationManager manager = (LocationManager) fragment.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers; the fix with the larger getTime
            // wins, so a fix at time 2000 replaces one at 1000.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws, and nothing is shared.
            Log.w(TAG, "shareHostLocation: no location permission");
            return;
        }
        // When no provider has a cached fix, nothing is shared and the callback is not called.
        if (location != null) {
            // Latitude and longitude are joined in their default double form, for example
            // "geo:48.1,11.5".
            callback.shareWebLink("Location", "geo:" + location.getLatitude() + "," + location.getLongitude());
        }
    }

    public void release() {
        fragment = null;
        permissionHelper = null;
        callback = null;
    }
}
