package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * MentionApi
 *
 * <p>A MentionApi object is instantiated for the purpose of fetch the mention chat messages </p>
 */
public interface MentionApi extends BaseApi {
    /**
     * Each method receives a batch. MentionApiImpl calls them in the order added, updated, deleted
     * and skips empty batches.
     */
    public interface MentionListener {
        void onMentionsUpdated(List<ChatMessage> items);

        void onMentionsDeleted(List<ChatMessage> items);

        void onMentionsAdded(List<ChatMessage> items);
    }

    /**
     * Subscribe for mentions of the specified object.
     *
     * @param target   The target object
     * @param listener The listener for mention changes
     */
    <T extends EntityBase> void subscribe(T target, MentionListener listener);

    /**
     * Fetch mentions from server.
     *
     * @param callback The callback for asynchronization
     */
    void fetchMentions(final Callback<List<ChatMessage>> callback);

    /**
     * Clean all inner status.
     */
    void cleanup();

}
