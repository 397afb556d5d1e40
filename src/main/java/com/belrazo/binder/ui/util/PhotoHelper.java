package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Takes a photo with the camera app and crops pictures (square) for avatars.
 */
public class PhotoHelper {

    /**
     * The camera app writes taken_picture.jpg in the camera directory; the result comes back to
     * the fragment with requestCode.
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = new File(AppEnvironment.getCameraDirectory(), "taken_picture.jpg");
        Uri output = FileProvider.getUriForFile(fragment.getContext(),
                fragment.getContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void cropImageFile(Activity activity, Fragment fragment, String path) {
        cropImageUri(activity, fragment, Uri.fromFile(new File(path)));
    }

    /** The crop result comes back to the fragment with Crop.REQUEST_CROP. */
    public static void cropImageUri(Activity activity, Fragment fragment, Uri source) {
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped_avatar.png"));
        Crop.of(source, destination).asSquare().start(activity, fragment);
    }
}
