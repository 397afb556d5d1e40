package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Child fragments in their containers.
 */
public class FragmentUtils {

    /** The fragment in the container, or null. */
    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }

    /** Adds the fragment to the container, under the tag if given. */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Puts the fragment in the container, replacing what was there. */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Removes the fragment in the container, if any. */
    public static void removeFragment(FragmentManager fm, int containerId) {
        Fragment fragment = fm.findFragmentById(containerId);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
