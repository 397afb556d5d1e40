package com.belrazo.binder.common.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colours of the app's theme as the list screens use them. Only the default theme exists: no org
 * theme is loaded, so the colours are the app's own.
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

    /** Null leaves images in their own colours. */
    public ColorFilter getColorFilter() {
        return null;
    }

    /** The brand colour buttons and links are drawn in. */
    public int getBrandColor() {
        return PRIMARY_COLOR;
    }

    /** Tint of the icons on the primary colour. */
    public int getIconTintColor() {
        return Color.WHITE;
    }

    /** Default colour of new annotations. */
    public int getAnnotationColor() {
        return ACCENT_COLOR;
    }

    public ColorFilter getAnnotationColorFilter() {
        return new PorterDuffColorFilter(ACCENT_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /** Background of the dashboard's header. */
    public int getHeaderBackgroundColor() {
        return PRIMARY_COLOR;
    }

    /** Text on the dashboard's header. */
    public int getHeaderTextColor() {
        return Color.WHITE;
    }

    /** Colour of controls that are turned off. */
    public int getDisabledColor() {
        return Color.LTGRAY;
    }

    /** The colour of the org's branding (the brand colour). */
    public int getBrandingColor() {
        return getBrandColor();
    }

    public int getIconColor() {
        return getIconTintColor();
    }

    public ColorFilter getPrimaryColorFilter() {
        return new PorterDuffColorFilter(PRIMARY_COLOR, PorterDuff.Mode.SRC_IN);
    }
}
