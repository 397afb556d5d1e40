/*
 * Tells whether a binder file is a shared location: either its "is_location" flag is set or its
 * name ends in ".geo".
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;

/**
 * Location files (a shared place).
 */
public class LocationUtils {

    public static boolean isLocation(BinderFile file) {
        if (file == null) {
            return false;
        }
        String name = file.getStringProperty("name");
        // A null name leaves the flag as the only test, so a file named "place.geo" counts even
        // without the flag.
        return file.getBooleanProperty("is_location") || (name != null && name.endsWith(".geo"));
    }
}
