package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;

import java.util.List;

/**
 * Supplies the annotation toolbar with the tools the user chose to show.
 */
public interface AnnotationController {

    void initialize(Context context);

    void attachView(AnnotationView view);

    void detachView();

    void cleanup();

    List<AnnotationTool> getActiveTools();
}
