package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;

import java.util.List;

/**
 * The annotation toolbar as its controller drives it.
 */
public interface AnnotationView {

    void showProgress();

    void hideProgress();

    void showError(String msg);

    void setActiveTools(List<AnnotationTool> tools);
}
