/*
 * Holds the host app's settings for one chat screen: a background colour, an input bar style and
 * four feature switches. Fields that are never set keep their defaults: STYLE_DEFAULT, every
 * switch on, and a background colour of 0.
 */
package com.belrazo.sdk.chat.controller;

/**
 * How the host app sets up a chat screen.
 */
public class ChatConfig {

    /** The look of the input bar. */
    public enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC
    }

    /**
     * Starts at 0, which as an ARGB colour int is fully transparent black.
     */
    private int chatBackgroundColor;
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;
    /**
     * Every switch starts true, so a new config enables adding files, emoji, the message feed menu
     * and voice messages until they are turned off.
     */
    private boolean addFileEnabled = true;
    private boolean emojiEnabled = true;
    private boolean messageFeedMenuEnabled = true;
    private boolean voiceMessageEnabled = true;

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    public void setChatBackgroundColor(int color) {
        chatBackgroundColor = color;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * A null layout is stored as given; nothing here falls back to STYLE_DEFAULT.
     */
    public void setInputLayout(InputLayout layout) {
        inputLayout = layout;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean enabled) {
        addFileEnabled = enabled;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public void setEmojiEnabled(boolean enabled) {
        emojiEnabled = enabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return messageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean enabled) {
        messageFeedMenuEnabled = enabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean enabled) {
        voiceMessageEnabled = enabled;
    }
}
