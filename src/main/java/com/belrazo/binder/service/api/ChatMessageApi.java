/*
 * Declares the chat-message service. It offers lookups of single messages, listener registration
 * tied to a binder, and fetching of message sets either whole, by page or pinned only. Other
 * operations change single messages and their tags, pin and favorite flags and read state, and
 * create or update binders. Results arrive through BaseApi.Callback, while changes the server
 * pushes reach a ChatMessageListener.
 */
package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.BaseApi.Callback;

import java.util.Collection;
import java.util.List;

public interface ChatMessageApi {

    void cleanup();

    /**
     * Returns the message for an id directly rather than through a callback.
     */
    ChatMessage getMessage(final String id);

    /**
     * Each listener is registered against a particular BinderObject, not globally.
     */
    void addListener(BinderObject binder, ChatMessageApi.ChatMessageListener listener);

    /**
     * Added, updated and removed messages come in batches; onSynced carries no data.
     */
    interface ChatMessageListener {
        void onMessagesAdded(List<ChatMessage> messages);

        void onMessagesUpdated(List<ChatMessage> messages);

        void onMessagesRemoved(List<ChatMessage> messages);

        void onSynced();
    }

    void fetchMessages(Callback<Collection<ChatMessage>> callback);

    /**
     * The paging parameters are boxed types, so callers may pass null for since, start or count;
     * the implementing class decides what null means.
     */
    void fetchMessagesPage(Long since, Integer start, Integer count,
                           Callback<Collection<ChatMessage>> callback);



    void addItem(BinderItem message, Callback<Void> callback);

    void markRead(final String msgId, final String moxoContextId, Callback<Void> callback);

    void updateStatus(ChatMessage msg, int status, Callback<Void> callback);

    void fetchMessageId(ChatMessage msg, Callback<String> callback);

    void createBinder(String msgId, String binderId, List<String> participants, Callback<BinderInfo> callback);

    void sendMessage(ChatMessage msg, BinderEntry binder, Binder binder2, String content, Callback<Void> callback);

    void updateBinder(String binderId, String name, List<String> participants, EntityBase icon, Callback<Void> callback);

    void updateMessage(ChatMessage msg, String content, long expireDuration, String ucMeetId, Callback<Void> callback);

    void updateMessageWithAttachment(ChatMessage msg, String content, long expireDuration, String json, EntityBase attachment, Callback<Void> callback);

    void fetchPinnedMessages(Callback<Collection<ChatMessage>> callback);

    void removeMessage(ChatMessage msg, Callback<Void> callback);

    void updateMessageTags(ChatMessage msg, String content, String tagsAsStr, List<String> tags, Callback<Void> callback);

    void removeTags(String msgId, String binderId, List<String> tags, Callback<Void> callback);

    void setFavorite(ChatMessage msg, boolean setFavorite, Callback<Void> callback);

    void setPinned(ChatMessage msg, boolean setFavorite, Callback<Void> callback);
}
