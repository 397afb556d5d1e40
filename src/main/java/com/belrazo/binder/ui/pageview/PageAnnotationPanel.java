package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The annotation toolbar of the page viewer (layout fragment_page_viewer), with the panel's own
 * behaviour throughout.
 */
public class PageAnnotationPanel extends AnnotationPanel {

    public PageAnnotationPanel(Context context) {
        super(context);
    }

    public PageAnnotationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageAnnotationPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
