package com.belrazo.binder.ui.annotation.pageview.touch;

/**
 * Style setters every touch-driven annotation handler takes.
 */
public interface TouchHandler
{
    void setFontSize(float fontSize);

    void setFillColor(Integer color);

    void setStrokeColor(Integer color);

    void setStrokeWidth(float width);
}
