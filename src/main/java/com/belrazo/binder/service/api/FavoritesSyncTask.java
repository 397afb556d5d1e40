/*
 * Handles favorite-message responses for the SyncTask base class, which supplies the favorites
 * cache, currentUser and listener used here. handleResponse turns a full favorites list into
 * ChatMessage objects, reusing cached ones by id, and passes the list to the callback.
 * handleUpdate applies pushed ADD, UPDATE and DELETE entries to the same cache and reports each
 * non-empty group to the listener.
 */
package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.service.BaseApi.Callback;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cached favorite messages in sync with the server.
 */
public class FavoritesSyncTask extends SyncTask {

    private static final String TAG = "g";

    @Override
    protected void handleResponse(ResponseStatus resp, Callback<List<ChatMessage>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getCode() == ResponseStatus.Code.SUCCESS) {
            List<ChatMessage> msgList = new ArrayList<>();
            final ResponseData data2 = resp.getData();
            if (data2 != null) {
                List<ResponseData> docsList = data2.getList("favorites");
                if (docsList != null && !docsList.isEmpty()) {
                    for (ResponseData doc : docsList) {
                        final String msgId = doc.getString("id");
                        ChatMessage message = favorites.get(msgId);
                        if (message == null) {
                            message = new ChatMessage();
                            // A new message gets only the owner id and its message id; this code
                            // reads no other field of the entry.
                            message.setObjectId(currentUser.getObjectId());
                            message.setId(msgId);
                            favorites.put(msgId, message);
                        }
                        msgList.add(message);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(msgList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    @Override
    protected void handleUpdate(ResponseStatus resp) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getCode() == ResponseStatus.Code.SUCCESS) {

            List<ChatMessage> addedMessages = null;
            List<ChatMessage> updatedMessages = null;
            List<ChatMessage> deletedMessages = null;
            final ResponseData data2 = resp.getData();
            if (data2 != null) {
                // This local list hides the inherited favorites cache, so the code below reaches
                // the cache through FavoritesSyncTask.this.favorites.
                List<ResponseData> favorites = data2.getList("favorites");
                if (favorites != null && !favorites.isEmpty()) {
                    for (ResponseData msg : favorites) {
                        final String msgId = msg.getString("id");
                        final String operation = msg.getString("operation");
                        if ("ADD".equals(operation)) {
                            ChatMessage message = FavoritesSyncTask.this.favorites.get(msgId);
                            if (message == null) {
                                message = new ChatMessage();
                                message.setObjectId(currentUser.getObjectId());
                                message.setId(msgId);
                                FavoritesSyncTask.this.favorites.put(msgId, message);
                            }
                            // The lists are created only when an entry of that kind appears, so
                            // groups that stay null are skipped below.
                            if (addedMessages == null) {
                                addedMessages = new ArrayList<>();
                            }
                            addedMessages.add(message);
                        } else if ("UPDATE".equals(operation)) {
                            ChatMessage message = FavoritesSyncTask.this.favorites.get(msgId);
                            if (message != null) {
                                if (updatedMessages == null) {
                                    updatedMessages = new ArrayList<>();
                                }
                                updatedMessages.add(message);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChatMessage message = FavoritesSyncTask.this.favorites.remove(msgId);
                            if (message != null) {
                                if (deletedMessages == null) {
                                    deletedMessages = new ArrayList<>();
                                }
                                deletedMessages.add(message);
                            }
                        }
                    }
                }
            }

            // Notifications come after the whole batch, in the order created, updated, deleted;
            // empty groups are not reported.
            if (listener != null) {
                if (addedMessages != null && !addedMessages.isEmpty()) {
                    listener.onItemsCreated(addedMessages);
                }
                if (updatedMessages != null && !updatedMessages.isEmpty()) {
                    listener.onItemsUpdated(updatedMessages);
                }
                if (deletedMessages != null && !deletedMessages.isEmpty()) {
                    listener.onItemsDeleted(deletedMessages);
                }
            }

        }
    }

}
