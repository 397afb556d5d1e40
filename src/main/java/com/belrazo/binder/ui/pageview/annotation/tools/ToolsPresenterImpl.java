/*
 * Links the tools view to a PrefsToolModel. init creates and sets up the model, attachView reads
 * the tools and hands them straight to the view, and saveTools forwards the choice to the model.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

public class ToolsPresenterImpl implements ToolsPresenter {

    private ToolsView view;
    private AnnotationToolModel model;

    @Override
    public void saveTools(List<AnnotationTool> tools) {
        if (model != null) {
            model.saveTools(tools);
        }
    }


    @Override
    public void init(Context context) {
        model = new PrefsToolModel();
        model.init(context);
    }

    @Override
    public void attachView(ToolsView toolsView) {
        this.view = toolsView;
        // This relies on init having set model.
        List<AnnotationTool> tools = model.getTools();
        view.setListItems(tools);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
    }
}
