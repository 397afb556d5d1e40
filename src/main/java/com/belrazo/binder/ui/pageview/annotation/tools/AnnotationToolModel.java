/*
 * Contract for a store of annotation tools; init takes the context before tools are read or saved.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.service.BaseApi;

import java.util.List;

public interface AnnotationToolModel extends BaseApi {

    void init(Context context);
    List<AnnotationTool> getTools();
    void cleanup();
    void saveTools(List<AnnotationTool> tools);
}
