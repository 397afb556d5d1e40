package com.belrazo.binder.ui.emoji;

/**
 * One emoji as the keyboard offers it.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
