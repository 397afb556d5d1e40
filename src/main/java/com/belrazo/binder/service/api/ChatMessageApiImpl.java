package com.belrazo.binder.service.api;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.BaseApi.Callback;
import com.belrazo.binder.service.SdkEnv;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The messages (feeds) of one binder. Messages are cached by id, so fetches and pushes hand out the
 * same ChatMessage instances (object id: the binder, id: the feed). At most one subscription is
 * held at a time.
 */
public class ChatMessageApiImpl implements ChatMessageApi {

    private static final String TAG = "ChatMessageApiImpl";

    private final SdkClient client;
    private final String binderId;
    private String subscriptionId;
    private ChatMessageListener listener;
    /** How many of the newest messages the subscription answers first; null: all. */
    private Integer firstPage;

    /** Keyed by feed id. */
    private final Map<String, ChatMessage> messages = new HashMap<>();

    public ChatMessageApiImpl(String binderId) {
        client = SdkEnv.getSdk();
        this.binderId = binderId;
    }

    /** Ends the subscription, then drops the cached messages and the listener. */
    @Override
    public void cleanup() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            client.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        messages.clear();
        listener = null;
    }

    /** The subscription's first answer holds only the newest count messages (all when null). */
    public void setFirstPage(Integer count) {
        firstPage = count;
    }

    /** A message this api has handed out, or null. */
    @Override
    public ChatMessage getMessage(final String id) {
        return messages.get(id);
    }

    /**
     * Subscribes to the binder's feeds. The first answer reaches the listener as onMessagesAdded
     * (the binder's messages, or its newest first page of them, in order; left out when there are
     * none) and then onSynced; later
     * pushes as onMessagesAdded, onMessagesUpdated and onMessagesRemoved. An earlier subscription is
     * dropped first.
     */
    @Override
    public void addListener(final BinderObject binder, ChatMessageListener listener) {
        this.listener = listener;
        if (!StringUtils.isEmpty(subscriptionId)) {
            client.unsubscribe(subscriptionId);
        }
        final Request req = listRequest(binder.getObjectId());
        subscriptionId = req.getRequestId();
        if (firstPage != null) {
            req.setParam("count", firstPage);
        }
        client.subscribe(subscriptionId, new SdkClient.SubscribeCallback() {
            @Override
            public void onRetrieved(ResponseStatus resp, String requestId) {
                if (!resp.isSuccess()) {
                    Log.w(TAG, "addListener: {} {}", resp.getErrorCode(), resp.getErrorMessage());
                    return;
                }
                List<ChatMessage> all = toMessages(resp, binder.getObjectId());
                if (ChatMessageApiImpl.this.listener != null) {
                    if (!all.isEmpty()) {
                        ChatMessageApiImpl.this.listener.onMessagesAdded(all);
                    }
                    ChatMessageApiImpl.this.listener.onSynced();
                }
            }

            @Override
            public void onUpdated(ResponseStatus resp, String requestId) {
                handleUpdate(resp, binder.getObjectId());
            }
        });
        req.setSubscribe(true);
        Log.i(TAG, "addListener: req={}", req);
        client.postRequest(req);
    }

    /** All the binder's messages, oldest first. */
    @Override
    public void fetchMessages(Callback<Collection<ChatMessage>> callback) {
        fetch(listRequest(binderId), callback);
    }

    /**
     * A page of older messages, oldest first: of the messages before the sequence since (all when
     * null), the newest count (all when null) after skipping the start (0 when null) newest ones.
     * A page shorter than count is the last.
     */
    @Override
    public void fetchMessagesPage(Long since, Integer start, Integer count, Callback<Collection<ChatMessage>> callback) {
        Request req = listRequest(binderId);
        if (since != null) {
            req.setParam("before_sequence", since);
        }
        if (start != null) {
            req.setParam("start", start);
        }
        if (count != null) {
            req.setParam("count", count);
        }
        fetch(req, callback);
    }

    /** The binder's pinned messages, oldest first. */
    @Override
    public void fetchPinnedMessages(Callback<Collection<ChatMessage>> callback) {
        Request req = listRequest(binderId);
        req.setParam("is_pinned", true);
        fetch(req, callback);
    }

    /** Posts the item's text to the binder as a new message. */
    @Override
    public void addItem(BinderItem message, Callback<Void> callback) {
        Request req = newRequest("CREATE_COMMENT", binderId, null);
        req.addDataItem("text", message.getText());
        send(req, callback);
    }

    /**
     * The user has read the binder up to that message; the server keeps it and sets the user's
     * unread count of the binder. The request names this api's binder; contextId is not sent.
     */
    @Override
    public void markRead(final String msgId, final String contextId, Callback<Void> callback) {
        send(newRequest("MARK_FEED_READ", binderId, msgId), callback);
    }

    @Override
    public void updateStatus(ChatMessage msg, int status, Callback<Void> callback) {
        Request req = feedRequest("UPDATE_FEED", msg);
        req.addDataItem("status", status);
        send(req, callback);
    }

    /** The id of the binder's message at the message's sequence (RETRIEVE_BINDER_ENTITY). */
    @Override
    public void fetchMessageId(ChatMessage msg, final Callback<String> callback) {
        Request req = newRequest("RETRIEVE_BINDER_ENTITY", msg.getObjectId(), null);
        req.addDataItem("sequence", msg.getLongProperty("sequence"));
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                if (resp.isSuccess()) {
                    callback.onCompleted(resp.getData().getString("id"));
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * A new binder of the user and the participants (CREATE_BINDER); the callback gets the binder.
     * The request takes the members only: msgId and binderId are not sent.
     */
    @Override
    public void createBinder(String msgId, String binderId, List<String> participants, final Callback<BinderInfo> callback) {
        Request req = newRequest("CREATE_BINDER", client.getUserId(), null);
        req.addDataItem("user_ids", participants);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                if (resp.isSuccess()) {
                    BinderInfo info = new BinderInfo();
                    info.setObjectId(resp.getData().getString("board_id"));
                    callback.onCompleted(info);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends a text message (CREATE_COMMENT) to this api's binder. On success msg becomes the
     * server's message (the binder and the new feed id). The binder arguments are not read.
     */
    @Override
    public void sendMessage(final ChatMessage msg, BinderEntry binder, Binder binder2, String content, final Callback<Void> callback) {
        sendMessage(msg, content, null, null, callback);
    }

    /**
     * As sendMessage, as a reply to the message of parentId (when given), mentioning the users of
     * mentionedUserIds (when given).
     */
    public void sendMessage(final ChatMessage msg, String content, String parentId, List<String> mentionedUserIds, final Callback<Void> callback) {
        Request req = newRequest("CREATE_COMMENT", binderId, null);
        req.addDataItem("text", content);
        if (parentId != null) {
            req.addDataItem("parent", parentId);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "sendMessage: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                if (resp.isSuccess()) {
                    String feedId = resp.getData().getString("feed_id");
                    msg.setObjectId(binderId);
                    msg.setId(feedId);
                    // The push of the new feed may have come first and cached its own instance.
                    if (!messages.containsKey(feedId)) {
                        messages.put(feedId, msg);
                    }
                }
                complete(resp, callback);
            }
        });
    }

    /**
     * Renames the binder (UPDATE_BINDER), then adds the participants (INVITE_MEET_MEMBERS by user
     * id). There is no request for a binder's icon: icon is not sent.
     */
    @Override
    public void updateBinder(String binderId, String name, final List<String> participants, EntityBase icon, final Callback<Void> callback) {
        final Request rename = newRequest("UPDATE_BINDER", binderId, null);
        rename.addDataItem("name", name);
        final Request invite = newRequest("INVITE_MEET_MEMBERS", binderId, null);
        invite.addDataItem("user_ids", participants);
        client.sendRequest(rename, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                if (resp.isSuccess() && participants != null && !participants.isEmpty()) {
                    send(invite, callback);
                } else {
                    complete(resp, callback);
                }
            }
        });
    }

    /** Tells the binder's other members the user is typing (or has stopped). */
    public void sendTyping(boolean typing, Callback<Void> callback) {
        Request req = newRequest("SET_TYPING", binderId, null);
        req.addDataItem("is_typing", typing);
        send(req, callback);
    }

    /** A listener that also hears the binder's members typing. */
    public interface TypingListener extends ChatMessageListener {
        void onTyping(String userId, boolean typing);
    }

    /** Edits the message's text (its sender only); expireDuration and ucMeetId go when set. */
    @Override
    public void updateMessage(ChatMessage msg, String content, long expireDuration, String ucMeetId, Callback<Void> callback) {
        Request req = editRequest(msg, content, expireDuration);
        if (!StringUtils.isEmpty(ucMeetId)) {
            req.addDataItem("meet_id", ucMeetId);
        }
        send(req, callback);
    }

    /** As updateMessage, with the json and the attached file (its id) when given. */
    @Override
    public void updateMessageWithAttachment(ChatMessage msg, String content, long expireDuration, String json, EntityBase attachment, Callback<Void> callback) {
        Request req = editRequest(msg, content, expireDuration);
        if (!StringUtils.isEmpty(json)) {
            req.addDataItem("json", json);
        }
        if (attachment != null) {
            req.addDataItem("file", attachment.getId());
        }
        send(req, callback);
    }

    /** Removes the message (its sender only); subscribers hear onMessagesRemoved. */
    @Override
    public void removeMessage(ChatMessage msg, Callback<Void> callback) {
        send(feedRequest("DELETE_FEED", msg), callback);
    }

    /** Sets the message's text and its tags. tagsAsStr is not sent: tags is the list. */
    @Override
    public void updateMessageTags(ChatMessage msg, String content, String tagsAsStr, List<String> tags, Callback<Void> callback) {
        Request req = feedRequest("UPDATE_FEED", msg);
        req.addDataItem("text", content);
        req.addDataItem("tags", tags);
        send(req, callback);
    }

    @Override
    public void removeTags(String msgId, String binderId, List<String> tags, Callback<Void> callback) {
        Request req = newRequest("UPDATE_FEED", binderId, msgId);
        req.addDataItem("remove_tags", tags);
        send(req, callback);
    }

    /** Adds the message to the user's favorites or takes it out; the message then reads is_favorite. */
    @Override
    public void setFavorite(ChatMessage msg, boolean setFavorite, Callback<Void> callback) {
        send(feedRequest(setFavorite ? "CREATE_FAVORITE" : "DELETE_FAVORITE", msg), callback);
    }

    @Override
    public void setPinned(ChatMessage msg, boolean setFavorite, Callback<Void> callback) {
        Request req = feedRequest("UPDATE_FEED", msg);
        req.addDataItem("is_pinned", setFavorite);
        send(req, callback);
    }

    private static Request newRequest(String type, String objectId, String itemId) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        if (itemId != null) {
            req.setItemId(itemId);
        }
        return req;
    }

    /** A request about one message: object id the binder, item id the feed. */
    private static Request feedRequest(String type, ChatMessage msg) {
        return newRequest(type, msg.getObjectId(), msg.getId());
    }

    /** An UPDATE_FEED of the message's text, with its expiry when set. */
    private static Request editRequest(ChatMessage msg, String content, long expireDuration) {
        Request req = feedRequest("UPDATE_FEED", msg);
        req.addDataItem("text", content);
        if (expireDuration > 0) {
            req.addDataItem("expire_duration", expireDuration);
        }
        return req;
    }

    private static Request listRequest(String binderId) {
        Request req = newRequest("RETRIEVE_LIST", binderId, null);
        req.setParam("property", "feeds");
        return req;
    }

    private void fetch(final Request req, final Callback<Collection<ChatMessage>> callback) {
        Log.i(TAG, "fetch: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                if (resp.isSuccess()) {
                    callback.onCompleted(toMessages(resp, binderId));
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    private void send(Request req, final Callback<Void> callback) {
        Log.i(TAG, "send: req={}", req);
        client.sendRequest(req, new SdkClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseStatus resp, String reqId) {
                complete(resp, callback);
            }
        });
    }

    private static void complete(ResponseStatus resp, Callback<Void> callback) {
        if (callback == null) {
            return;
        }
        if (resp.isSuccess()) {
            callback.onCompleted(null);
        } else {
            callback.onError(resp.getErrorCode(), resp.getErrorMessage());
        }
    }

    /** The cached message of that feed, made when new. */
    private ChatMessage message(String binder, String feedId) {
        ChatMessage msg = messages.get(feedId);
        if (msg == null) {
            msg = new ChatMessage();
            msg.setObjectId(binder);
            msg.setId(feedId);
            messages.put(feedId, msg);
        }
        return msg;
    }

    /** The answer's "feeds" [{id}] as messages, in the answer's order. */
    private List<ChatMessage> toMessages(ResponseStatus resp, String binder) {
        List<ChatMessage> list = new ArrayList<>();
        List<ResponseData> feeds = resp.getData() == null ? null : resp.getData().getList("feeds");
        if (feeds != null) {
            for (ResponseData feed : feeds) {
                list.add(message(binder, feed.getString("id")));
            }
        }
        return list;
    }

    /**
     * A push of "feeds" [{id, operation ADD|UPDATE|DELETE}]: added, updated, removed, in that order;
     * or of "typing" {user_id, is_typing}, to a TypingListener.
     */
    private void handleUpdate(ResponseStatus resp, String binder) {
        ResponseData typing = resp.getData() == null ? null : resp.getData().getData("typing");
        if (typing != null) {
            if (listener instanceof TypingListener) {
                ((TypingListener) listener).onTyping(typing.getString("user_id"), typing.getBoolean("is_typing"));
            }
            return;
        }
        List<ChatMessage> added = new ArrayList<>();
        List<ChatMessage> updated = new ArrayList<>();
        List<ChatMessage> removed = new ArrayList<>();
        List<ResponseData> feeds = resp.getData() == null ? null : resp.getData().getList("feeds");
        if (feeds != null) {
            for (ResponseData feed : feeds) {
                String id = feed.getString("id");
                String operation = feed.getString("operation");
                if ("ADD".equals(operation)) {
                    added.add(message(binder, id));
                } else if ("UPDATE".equals(operation)) {
                    updated.add(message(binder, id));
                } else if ("DELETE".equals(operation)) {
                    message(binder, id);
                    removed.add(messages.remove(id));
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (!added.isEmpty()) {
            listener.onMessagesAdded(added);
        }
        if (!updated.isEmpty()) {
            listener.onMessagesUpdated(updated);
        }
        if (!removed.isEmpty()) {
            listener.onMessagesRemoved(removed);
        }
    }
}
