package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * One annotation tool (ids 0 pen .. 10 select tool) and whether it is shown.
 */
public class AnnotationTool {

    private final int id;
    private boolean enabled;
    private int viewId = -1;

    public AnnotationTool(int id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The id of the toolbar button that picks this tool, -1 when it has none.
     */
    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
