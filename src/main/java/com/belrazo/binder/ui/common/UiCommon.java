package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Navigation between the SDK's screens: launchers registered with the navigator open a screen
 * for the parameters they are given; fragments are tagged by their screen key.
 */
public final class UiCommon {

    private UiCommon() {
    }

    /** Opens a screen in the given context. */
    public interface Launcher {
        void onLaunch(Context context, Bundle params);
    }

    /** The launchers the SDK registers at start. */
    public static class Navigator {

        private final List<Launcher> launchers = new CopyOnWriteArrayList<>();

        public void addListener(Launcher launcher) {
            launchers.add(launcher);
        }
    }

    /**
     * The fragment tag of the screen with the given key.
     */
    public static String getFragmentTag(int key) {
        return "ui_common_fragment_" + key;
    }
}
