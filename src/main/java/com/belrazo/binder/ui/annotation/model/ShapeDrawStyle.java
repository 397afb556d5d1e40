package com.belrazo.binder.ui.annotation.model;

/**
 * The kind of an annotation shape that is selected on a page.
 */
public enum ShapeDrawStyle {
    Line, Rect, Ellipse, Points, Highlight, ArrowLine, Image, Text, AudioBubble, Signature
}
