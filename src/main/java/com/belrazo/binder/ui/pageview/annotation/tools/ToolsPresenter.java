/*
 * Presenter for a ToolsView with a Context, adding saveTools for the chosen tool list.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.mvp.base.BasePresenter;

import java.util.List;

public interface ToolsPresenter extends BasePresenter<ToolsView, Context> {

    void saveTools(List<AnnotationTool> tools);
}
