package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.RectF;

/**
 * What a tool did with a touch: whether it handled it, whether the page must redraw (and where),
 * and whether a shape is being edited.
 */
public class TouchResult
{
    public boolean handled;
    public boolean redraw;
    public boolean editing;
    public RectF dirtyRect;
}
