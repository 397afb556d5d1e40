/*
 * Stand-in for the bubble popup library (com.cpiz.android:bubbleview), which no registry serves:
 * where a bubble sits beside its anchor, written from the chat's calls.
 */
package com.cpiz.android.bubbleview;

/**
 * Horizontal and vertical place of a popup beside its anchor: 0 centre, 1 before (left/above)
 * the anchor, 2 after (right/below).
 */
public class RelativePos {

    private final int horizontal;
    private final int vertical;

    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
