package com.belrazo.binder.ui.annotation.pageview.tool;

import graphics.shape.model.ImageShape;

/**
 * Places a signature field; the host supplies its image when asked.
 */
public class SignatureTool extends ImageBaseTool<ImageShape>
{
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
