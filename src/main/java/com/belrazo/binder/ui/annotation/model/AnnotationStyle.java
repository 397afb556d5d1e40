package com.belrazo.binder.ui.annotation.model;

/**
 * Drawing style handed to a tool: colours, font and line width of the shapes it creates.
 */
public class AnnotationStyle
{
    public Integer color;
    public Integer textColor;
    public Integer backgroundColor;
    public int textSize;
    public String fontName;
    public int fontStyle;
    public float lineWidth;
}
