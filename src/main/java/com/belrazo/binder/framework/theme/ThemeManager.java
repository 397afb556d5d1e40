package com.belrazo.binder.framework.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colours of the app's theme for the screens after login. No org theme is loaded, so the colours
 * are the app's own.
 */
public final class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    private static final int PRIMARY_COLOR = Color.parseColor("#2196F3");
    private static final int ACCENT_COLOR = Color.parseColor("#FF9800");

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public int getPrimaryColor() {
        return PRIMARY_COLOR;
    }

    public int getAccentColor() {
        return ACCENT_COLOR;
    }

    /** Tints an image in the accent colour. */
    public ColorFilter getAccentColorFilter() {
        return new PorterDuffColorFilter(ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /** Text on the primary-coloured toolbar. */
    public int getTitleTextColor() {
        return Color.WHITE;
    }

    /** Tints the toolbar's icons to match its title. */
    public ColorFilter getIconColorFilter() {
        return new PorterDuffColorFilter(getTitleTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /** Tints an image in the primary colour. */
    public ColorFilter getColorFilter() {
        return new PorterDuffColorFilter(PRIMARY_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /** Tints an action the user can take now. */
    public ColorFilter getActiveColor() {
        return new PorterDuffColorFilter(getActiveTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /** Tints an action the user can't take yet. */
    public ColorFilter getInactiveColor() {
        return new PorterDuffColorFilter(getInactiveTextColor(), PorterDuff.Mode.SRC_IN);
    }

    public int getActiveTextColor() {
        return getTitleTextColor();
    }

    /** The title colour at half opacity. */
    public int getInactiveTextColor() {
        int c = getTitleTextColor();
        return Color.argb(0x80, Color.red(c), Color.green(c), Color.blue(c));
    }

    /** The colour of pages drawn in the theme (e.g. onboarding pages). */
    public int getThemeColor() {
        return getPrimaryColor();
    }

    /** The plain page background. */
    public int getBackgroundColor() {
        return android.graphics.Color.WHITE;
    }

    /** Back to the app's own colours (no org theme is loaded, so nothing else changes). */
    public void reset() {
    }
}
