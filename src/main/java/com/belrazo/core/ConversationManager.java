package com.belrazo.core;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.isdk.SdkConnection;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The logged-in user's conversations as the chat list last loaded them; the unread counts are
 * read from the SDK's store.
 */
public class ConversationManager {

    private final Set<String> binderIds = new LinkedHashSet<>();

    /** Remembers the binders of the user's chat list (their ids). */
    public synchronized void setBinderIds(Iterable<String> ids) {
        binderIds.clear();
        for (String id : ids) {
            binderIds.add(id);
        }
    }

    /**
     * The unread feeds over the user's conversations; muted ones count only when asked.
     */
    public synchronized int getUnreadCount(boolean includeMuted) {
        SdkConnection sdk = SdkProvider.getSdk();
        String me = sdk.getUserId();
        int total = 0;
        for (String id : binderIds) {
            if (!includeMuted && sdk.getBooleanProperty(me, id, "is_muted")) {
                continue;
            }
            String count = sdk.getStringProperty(me, id, "unread_feed_count");
            if (count != null && !count.isEmpty()) {
                try {
                    total += Integer.parseInt(count);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return total;
    }

    /**
     * The 1:1 conversation with the user: the conversation of the user's relation. Binders carry
     * no member list in the store, so without a relation there is none (null).
     */
    public com.belrazo.binder.model.entity.Binder3 getDirectConversation(String userId) {
        RelationProvider relations = CoreManager.getInstance().getRelationProvider();
        com.belrazo.binder.model.entity.Relation relation = relations.findRelation(userId);
        return relation == null ? null : relations.findBinder(relation);
    }
}
