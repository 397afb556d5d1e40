package com.belrazo.binder.ui.annotation.pageview.widget;

/**
 * Defaults of new annotation widgets; the dashboard sets their colour from the theme.
 */
public class WidgetDefaults {
    public static int defaultColor;
}
