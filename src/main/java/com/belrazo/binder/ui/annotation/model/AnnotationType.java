package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools a page can be marked up with.
 */
public enum AnnotationType
{
    Select, Text, Line, Rect, Ellipse, Eraser, Signature, Points, AudioBubble, Sign, LaserPointer,
    Highlight, Image, ArrowLine, UserPointer
}
