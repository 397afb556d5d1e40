/*
 * Creates plain ImageShapes and, when ImageBaseTool decides a new image is needed, asks the draw
 * callback to supply one.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import graphics.shape.model.ImageShape;

public class ImageTool extends ImageBaseTool<ImageShape>
{
    public ImageTool()
    {
        super();
    }

    @Override
    protected void onShapeCreated()
    {
        drawCallback.onImageRequested();
    }

    @Override
    protected ImageShape createShape()
    {
        return new ImageShape();
    }
}
