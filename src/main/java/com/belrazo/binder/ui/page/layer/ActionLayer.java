package com.belrazo.binder.ui.page.layer;

import android.graphics.ColorFilter;

/**
 * The action icons over a page; the landing and dashboard hand them the theme's tints.
 */
public class ActionLayer {
    public static ColorFilter iconColorFilter;
    /** Tint of new annotations on the page. */
    public static ColorFilter defaultColorFilter;
}
