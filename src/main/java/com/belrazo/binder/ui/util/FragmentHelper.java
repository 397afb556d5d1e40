package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** Puts fragments into containers and finds them there. */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    /** The fragment in the container, or null. */
    public static Fragment findFragment(FragmentManager manager, int containerId) {
        return manager.findFragmentById(containerId);
    }

    /** Adds the fragment, with the arguments, to the container under the tag. */
    public static void addFragment(FragmentManager manager, Fragment fragment, Bundle args, String tag, int containerId) {
        fragment.setArguments(args);
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }
}
