package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Lets the user pick a file from another app.
 */
public class UriPathUtils {

    /** Opens the gallery; the picked image comes back to the fragment with requestCode. */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }
}
