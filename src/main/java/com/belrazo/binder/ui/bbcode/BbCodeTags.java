package com.belrazo.binder.ui.bbcode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How typed text becomes the BBCode a message carries: each key is a pattern of the text, its
 * value the replacement ("**bold**" becomes "[b]bold[/b]", "_italic_" becomes "[i]italic[/i]").
 */
public class BbCodeTags {

    public static Map<String, String> getReplacements() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("\\*\\*(.+?)\\*\\*", "[b]$1[/b]");
        map.put("(?<![\\w])_(.+?)_(?![\\w])", "[i]$1[/i]");
        return map;
    }
}
