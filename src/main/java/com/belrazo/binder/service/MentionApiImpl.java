/*
 * Turns mention replies and pushes into ChatMessage entries kept in the mentions cache, which
 * comes from AbstractMentionApi along with target and listener. Both handlers read the children
 * named mentionmes. They reuse the cached entry for a known id, and for an unknown id they make
 * one holding only that id and target's object id. handleMentionsResponse answers a callback with
 * the messages of that one reply, while handleMentionsUpdated sorts pushes into added, updated and
 * removed lists for the listener.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.isdk.protocol.ContentNode;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MentionApiImpl extends AbstractMentionApi {
    private final static String TAG = "p";

    /**
     * A null reply is only logged, and the callback never hears back. On success the callback gets
     * just this reply's messages in reply order, even when the cache holds more. A reply with no
     * content or no mentionmes children yields an empty list.
     */
    @Override
    protected void handleMentionsResponse(Response status,
                                          final Callback<List<ChatMessage>> callback) {
        if (status == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (status.getStatus() == Response.Status.SUCCESS) {
            // triage the returned items
            List<ChatMessage> items = new ArrayList<ChatMessage>();

            ContentNode responseContent = status.getContent();
            if (responseContent != null) {
                List<ContentNode> mentionList = responseContent.getChildren("mentionmes");
                if (mentionList != null && !mentionList.isEmpty()) {
                    for (ContentNode mentionObj : mentionList) {
                        String id = mentionObj.getStringValue("id");
                        // Reusing the cached object keeps one ChatMessage per id, so a later push
                        // that updates or removes that id reports the same instance the callback
                        // already received.
                        ChatMessage mention = mentions.get(id);
                        if (mention == null) {
                            mention = new ChatMessage();
                            mention.setObjectId(target.getObjectId());
                            mention.setId(id);
                            mentions.put(id, mention);
                        }
                        items.add(mention);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(items);
            }

        } else {
            if (callback != null) {
                callback.onError(status.getErrorCode(), status.getErrorMessage());
            }
        }
    }

    /**
     * ADD caches a new entry when needed and always reports it. UPDATE reports only cached ids,
     * DELETE removes and reports only cached ids, and any other operation is ignored. A failed or
     * null push changes nothing.
     */
    @Override
    protected void handleMentionsUpdated(Response status) {
        if (status == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (status.getStatus() == Response.Status.SUCCESS) {

            // create the list of mentions to be added, updated or removed
            List<ChatMessage> startedMentions = null;
            List<ChatMessage> changedMentions = null;
            List<ChatMessage> removedMentions = null;

            ContentNode responseContent = status.getContent();
            if (responseContent != null) {
                List<ContentNode> mentionList = responseContent.getChildren("mentionmes");
                if (mentionList != null && !mentionList.isEmpty()) {
                    for (ContentNode mentionInfo : mentionList) {
                        String id = mentionInfo.getStringValue("id");
                        String operation = mentionInfo.getStringValue("operation");
                        if ("ADD".equals(operation)) {
                            ChatMessage mention = mentions.get(id);
                            if (mention == null) {
                                mention = new ChatMessage();
                                mention.setObjectId(target.getObjectId());
                                mention.setId(id);
                                mentions.put(id, mention);
                            }
                            if (startedMentions == null) {
                                startedMentions = new ArrayList<ChatMessage>();
                            }
                            startedMentions.add(mention);
                        } else if ("UPDATE".equals(operation)) {
                            ChatMessage mention = mentions.get(id);
                            if (mention != null) {
                                if (changedMentions == null) {
                                    changedMentions = new ArrayList<ChatMessage>();
                                }
                                changedMentions.add(mention);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChatMessage mention = mentions.remove(id);
                            if (mention != null) {
                                if (removedMentions == null) {
                                    removedMentions = new ArrayList<ChatMessage>();
                                }
                                removedMentions.add(mention);
                            }
                        }
                    }
                }
            }

            // notify listener of added/updated/deleted mentions
            if (listener != null) {
                // Each listener method runs only for a non-empty list, in the order added,
                // updated, deleted, so one push holding ADD and DELETE of the same id produces
                // both calls.
                if (startedMentions != null && !startedMentions.isEmpty()) {
                    listener.onMentionsAdded(startedMentions);
                }
                if (changedMentions != null && !changedMentions.isEmpty()) {
                    listener.onMentionsUpdated(changedMentions);
                }
                if (removedMentions != null && !removedMentions.isEmpty()) {
                    listener.onMentionsDeleted(removedMentions);
                }
            }

        }
    }
}
