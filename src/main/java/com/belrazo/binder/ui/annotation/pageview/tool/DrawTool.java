package com.belrazo.binder.ui.annotation.pageview.tool;

import graphics.shape.model.Shape;

/**
 * Base of the tools that draw a new shape with each stroke.
 */
public abstract class DrawTool<T extends Shape> extends BaseTool<T>
{
}
