package com.belrazo.binder.ui.pageview.annotation.tools;

import java.util.List;

/**
 * The tool chooser screen.
 */
public interface ToolsView {

    void setListItems(List<AnnotationTool> tools);
}
