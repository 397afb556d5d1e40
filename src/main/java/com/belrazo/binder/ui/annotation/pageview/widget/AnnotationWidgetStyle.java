package com.belrazo.binder.ui.annotation.pageview.widget;

/**
 * Look of the page annotation widgets; the landing hands them the theme's accent colour.
 */
public class AnnotationWidgetStyle {
    public static int accentColor;
}
