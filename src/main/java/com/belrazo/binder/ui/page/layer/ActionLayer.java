package com.belrazo.binder.ui.page.layer;

import android.graphics.ColorFilter;

/**
 * The action icons over a page; the landing hands them the theme's tint.
 */
public class ActionLayer {
    public static ColorFilter iconColorFilter;
}
