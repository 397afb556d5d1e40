package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Asks for runtime permissions and calls back once all of them are granted. The screen that owns
 * the helper hands it the results (onRequestPermissionsResult).
 */
public class PermissionHelper {

    public interface Callback {
        void onPermissionResult(int requestCode);
    }

    private final SparseArray<Callback> pending = new SparseArray<>();
    /** Set by create(Fragment): the fragment asks, so its onRequestPermissionsResult hears. */
    private Fragment fragment;

    public static PermissionHelper create(Fragment fragment) {
        PermissionHelper helper = new PermissionHelper();
        helper.fragment = fragment;
        return helper;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls back at once when everything is granted already; otherwise asks the user.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, Callback callback) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= hasPermission(activity, p);
        }
        if (granted) {
            if (callback != null) {
                callback.onPermissionResult(requestCode);
            }
            return;
        }
        pending.put(requestCode, callback);
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Asks for the permissions a request code stands for (20190: the microphone, for a meet;
     * 20151: reading pictures; 20170: the camera; 20150 and 20160: the chat's files on the device;
     * 20200: the microphone, as the meet screen opens; 20210: the camera, for the meet's video;
     * 20220: saving a snapshot of the meet's share).
     */
    public void requestPermission(Activity activity, int requestCode, Callback callback) {
        String[] permissions;
        switch (requestCode) {
            case 20190:
                permissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
                break;
            case 20151:
                permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case 20170:
            case 20210:
                permissions = new String[]{android.Manifest.permission.CAMERA};
                break;
            case 20150:
            case 20160:
                permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case 20200:
                permissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
                break;
            case 20220:
                permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            default:
                throw new IllegalArgumentException("no permissions known for request " + requestCode);
        }
        requestPermissions(activity, permissions, requestCode, callback);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onPermissionResult(requestCode);
    }
}
