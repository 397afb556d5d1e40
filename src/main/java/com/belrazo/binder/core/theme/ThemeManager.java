package com.belrazo.binder.core.theme;

/**
 * The app's theme. Only the default theme exists so far: no org theme is loaded into it, so
 * reset has nothing to undo.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The title bar color of the default theme. */
    public int getTitleColor() {
        return 0xFFF5F5F5;
    }

    /** Back to the default theme. */
    public void reset() {
    }
}
