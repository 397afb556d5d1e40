package com.belrazo.binder.ui.bbcode;

/**
 * One element (tag and its text) of a rich text.
 */
public class BbCodeElement {

    private final String tag;
    private final String text;

    public BbCodeElement(String tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
