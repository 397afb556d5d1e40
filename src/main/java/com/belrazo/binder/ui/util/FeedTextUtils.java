package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderItem;

/**
 * Texts of feeds.
 */
public class FeedTextUtils {

    /** The text of a feed's item as the input edits it: its rich text, else its text. */
    public static String getDisplayText(BinderItem item) {
        if (item == null) {
            return "";
        }
        String rich = item.getRichText();
        if (rich != null && !rich.isEmpty()) {
            return rich;
        }
        String text = item.getText();
        return text == null ? "" : text;
    }
}
