package com.belrazo.binder.ui.chat;

import android.content.Context;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.ui.vo.ChatFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat list's messages, kept in sequence order and once each, with where the unread ones
 * start (the messages after the user's read time).
 */
public class ChatAdapter extends ChatAdapter2 {

    private static final Comparator<ChatFeed> BY_SEQUENCE = new Comparator<ChatFeed>() {
        @Override
        public int compare(ChatFeed a, ChatFeed b) {
            return Long.compare(a.getMessage().getSequence(), b.getMessage().getSequence());
        }
    };

    private long readTime;
    private Mode mode = Mode.CHAT;

    public ChatAdapter(Context context, ChatAdapterCallback callback) {
        super(context, callback);
    }

    /** Shows exactly these messages; those created after the read time are unread. */
    public void setItems(List<ChatMessage> items, long readTime) {
        this.readTime = readTime;
        feeds.clear();
        addMessages(items);
    }

    /** Adds the messages not shown yet and updates the ones shown, in sequence order. */
    public void addMessages(List<ChatMessage> items) {
        if (items == null) {
            return;
        }
        for (ChatMessage message : items) {
            int position = getPositionById(message.getId());
            if (position == -1) {
                if (mode == Mode.CHAT || message.getFeedType() != ChatMessage.FEED_TYPE_TEXT) {
                    feeds.add(ChatFeed.fromMessage(message));
                }
            } else {
                feeds.set(position, ChatFeed.fromMessage(message));
            }
        }
        Collections.sort(feeds, BY_SEQUENCE);
    }

    public void addFeeds(List<ChatMessage> items) {
        addMessages(items);
    }

    public void mergeMessages(List<ChatMessage> items) {
        addMessages(items);
    }

    public void prependMessages(List<ChatMessage> items) {
        addMessages(items);
    }

    public void removeFeed(ChatMessage message) {
        int position = getPositionById(message.getId());
        if (position != -1) {
            feeds.remove(position);
        }
    }

    public void clear() {
        feeds.clear();
    }

    /** The rows anew from their messages (after the messages changed). */
    public void rebuild() {
        List<ChatMessage> messages = new ArrayList<>();
        for (ChatFeed feed : feeds) {
            messages.add(feed.getMessage());
        }
        feeds.clear();
        addMessages(messages);
    }

    public void release() {
        itemListener = null;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        rebuild();
    }

    /** The members' state changed: the rows show it anew. */
    public void setMemberInfo(BinderApi3.MemberInfo memberInfo) {
        notifyDataSetChanged();
    }

    /** The row of the message with that id, or -1. */
    public int getPositionById(String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < feeds.size(); i++) {
            if (id.equals(feeds.get(i).getMessage().getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The shown row of the same message, or null. */
    public ChatFeed findFeed(ChatFeed feed) {
        int position = getPositionById(feed.getMessage().getId());
        return position == -1 ? null : feeds.get(position);
    }

    /**
     * The row of the first message created after the read time by someone else, or -1 (also
     * while the read time is not known, or no read row is loaded: older unread ones may be missing).
     */
    public int getFirstUnreadPosition() {
        if (!isReadRowLoaded()) {
            return -1;
        }
        String me = callback == null ? null : callback.getCurrentUserId();
        for (int i = 0; i < feeds.size(); i++) {
            ChatMessage message = feeds.get(i).getMessage();
            if (message.getCreatedTime() > readTime && !message.isSentBy(me)) {
                return i;
            }
        }
        return -1;
    }

    public int getUnreadPosition() {
        return getFirstUnreadPosition();
    }

    /** The row before the first unread one (the last the user read), or -1. */
    public int getLastReadPosition() {
        int first = getFirstUnreadPosition();
        return first > 0 ? first - 1 : -1;
    }

    /** How many messages of others are unread; -1 while that is not known from the loaded rows. */
    public int getUnreadCount() {
        if (!isReadRowLoaded()) {
            return -1;
        }
        int first = getFirstUnreadPosition();
        if (first == -1) {
            return 0;
        }
        String me = callback == null ? null : callback.getCurrentUserId();
        int count = 0;
        for (int i = first; i < feeds.size(); i++) {
            if (!feeds.get(i).getMessage().isSentBy(me)) {
                count++;
            }
        }
        return count;
    }

    /** Whether the read time is known and the oldest loaded row was made by then. */
    private boolean isReadRowLoaded() {
        return readTime > 0 && !feeds.isEmpty() && feeds.get(0).getMessage().getCreatedTime() <= readTime;
    }
}
