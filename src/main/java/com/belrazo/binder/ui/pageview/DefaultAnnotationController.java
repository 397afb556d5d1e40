/*
 * Loads the active annotation tools from the tool preferences and hands them to the view when it
 * attaches. initialize must come first, since attachView and getActiveTools read the model it
 * creates. cleanup releases that model.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolModel;
import com.belrazo.binder.ui.pageview.annotation.tools.PrefsToolModel;

import java.util.List;

/**
 * Reads the active tools from the tool settings (PrefsToolModel) and hands them to the view when
 * it attaches.
 */
public class DefaultAnnotationController implements AnnotationController {

    private AnnotationToolModel model;
    private AnnotationView view;

    @Override
    public void initialize(Context context) {
        model = new PrefsToolModel();
        model.init(context);
    }

    @Override
    public void attachView(AnnotationView view) {
        this.view = view;
        // The view gets the tool list only at attach; later setting changes reach it on the next
        // attach.
        view.setActiveTools(getActiveTools());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (model != null) {
            model.cleanup();
            // Nulled so that a second cleanup does nothing.
            model = null;
        }
    }

    @Override
    public List<AnnotationTool> getActiveTools() {
        return model.getTools();
    }
}
