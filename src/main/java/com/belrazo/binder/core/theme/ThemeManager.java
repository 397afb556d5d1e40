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

    /** The brand color of the default theme. */
    public int getPrimaryColor() {
        return 0xFF1E88E5;
    }

    /** The color of highlights. */
    public int getAccentColor() {
        return 0xFF00897B;
    }

    /** The color of secondary marks. */
    public int getSecondaryColor() {
        return 0xFF757575;
    }

    /** The background of screen headers. */
    public int getHeaderColor() {
        return 0xFF263238;
    }

    /** The title bar color of the default theme. */
    public int getTitleColor() {
        return 0xFFF5F5F5;
    }

    /** Back to the default theme. */
    public void reset() {
    }
}
