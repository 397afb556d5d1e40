package com.belrazo.binder.ui.conversation;

/**
 * State of the conversation screen that outlives one presenter: the sequence of the item last
 * fetched by sequence, cleared when a binder is opened.
 */
public class ConversationHelper {

    private static long lastFetchedSequence = -1;

    public static void reset() {
        lastFetchedSequence = -1;
    }
}
