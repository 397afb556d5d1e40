package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.vo.ChatFeed;

/**
 * The flow a chat has open for recording: at most one feed at a time.
 */
public class FlowController {

    /** The chat the flow works for. */
    public interface Callback {
        /** The flow of that feed is open and records from now on. */
        void startRecording(ChatMessage feed);

        void refreshFeedItem(ChatFeed feed);
    }

    private final Callback callback;
    private ChatFeed current;
    private boolean running;

    public FlowController(Callback callback) {
        this.callback = callback;
    }

    public void open(ChatFeed feed) {
        current = feed;
        running = true;
        callback.startRecording(feed.getChatMessage());
    }

    public boolean isActive() {
        return current != null;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isEditing(ChatMessage message) {
        return current != null && current.getChatMessage() == message;
    }

    public boolean matchesItem(ChatMessage message) {
        return current != null && message != null && message.getId() != null
                && message.getId().equals(current.getChatMessage().getId());
    }

    /** Cancels the flow when it is that feed's; answers whether it was. */
    public boolean cancelFeed(ChatFeed feed) {
        if (feed == null || !matchesItem(feed.getChatMessage())) {
            return false;
        }
        cancel();
        return true;
    }

    /** Ends the recording; the flow stays open. */
    public void stop() {
        running = false;
        if (current != null) {
            callback.refreshFeedItem(current);
        }
    }

    public void cancel() {
        running = false;
        current = null;
    }

    public void release() {
        cancel();
    }
}
