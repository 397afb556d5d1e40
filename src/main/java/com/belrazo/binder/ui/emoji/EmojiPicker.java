package com.belrazo.binder.ui.emoji;

/**
 * Picks emoji.
 */
public class EmojiPicker {

    /** Hears the emoji picked. */
    public interface EmojiconClickListener {
        void onEmojiSelected(Emojicon emojicon);
    }
}
