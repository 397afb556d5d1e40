package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on the binder's to-dos: follows all of them (RETRIEVE_LIST "todo_comments" of the
 * binder, subscribed) and tells the listener of each one created, changed or deleted.
 */
public class CommentInteractorImpl implements CommentInteractor {

    private UserBinder binder;
    private CommentListener listener;
    private String subscriptionId;

    @Override
    public void init(UserBinder binder, CommentListener listener) {
        this.binder = binder;
        this.listener = listener;
        Request req = Requests.listRequest("todo_comments", binderId(), null);
        req.setSubscribe(true);
        // The request id doubles as the subscription id. The handler is registered under it before
        // sendSubscribeRequest goes out, so responses to that request find their handler.
        subscriptionId = req.getRequestId();
        Requests.sdk().subscribe(subscriptionId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                onCommentsChanged(status);
            }
        });
        Requests.sdk().sendSubscribeRequest(req);
    }

    private String binderId() {
        return binder.getBinderId();
    }

    private void onCommentsChanged(ResponseStatus status) {
        List<ChatMessage> created = new ArrayList<>();
        List<ChatMessage> updated = new ArrayList<>();
        List<ChatMessage> deleted = new ArrayList<>();
        // In each operation the first entry is the comment id and the second is the kind; kinds
        // other than ADD, UPDATE and DELETE are dropped. For example, operations (c1, ADD), (c2,
        // DELETE), (c3, ADD) give created [c1, c3] and deleted [c2]. Nothing is sent for updated,
        // because that list is empty.
        for (String[] op : Requests.operations(status, "todo_comments")) {
            ChatMessage message = fetchItem(op[0]);
            if ("ADD".equals(op[1])) {
                created.add(message);
            } else if ("UPDATE".equals(op[1])) {
                updated.add(message);
            } else if ("DELETE".equals(op[1])) {
                deleted.add(message);
            }
        }
        // The lists are still built after cleanup, but nothing is delivered.
        if (listener == null) {
            return;
        }
        // Delivery order is created, then updated, then deleted, and each goes out only when
        // non-empty.
        if (!created.isEmpty()) {
            listener.onActivitiesCreated(created);
        }
        if (!updated.isEmpty()) {
            listener.onActivitiesUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            listener.onActivitiesDeleted(deleted);
        }
    }

    @Override
    public ChatMessage fetchItem(String commentId) {
        // Nothing is fetched: the message is a new entity keyed by binder id and comment id.
        ChatMessage message = new ChatMessage();
        message.setObjectId(binderId());
        message.setId(commentId);
        return message;
    }

    @Override
    public void sendComment(String text, String originalText, List<String> mentionedUserIds, EntityBase item,
                            Callback<Void> callback) {
        // The to-do's id goes as the request's item; with no item the item is null.
        Request req = Requests.newRequest("CREATE_TODO_COMMENT", binderId(), item == null ? null : item.getId());
        req.addDataItem("text", text);
        // Original text is added only when given, and mention ids only when the list holds at
        // least one.
        if (originalText != null) {
            req.addDataItem("original_text", originalText);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Requests.send(req, callback);
    }

    @Override
    public void editComment(ChatMessage comment, String text, long objectId, String addition, EntityBase item,
                            Callback<Void> callback) {
        Request req = Requests.newRequest("UPDATE_TODO_COMMENT", binderId(), item == null ? null : item.getId());
        req.addDataItem("comment_id", comment == null ? null : comment.getId());
        // The addition is appended to the text. For example, text "Hi" and addition " (edited)"
        // send "Hi (edited)", while a null addition sends "Hi". A null comment sends a null
        // comment id.
        req.addDataItem("text", addition == null ? text : text + addition);
        Requests.send(req, callback);
    }

    @Override
    public void updateComment(ChatMessage comment, String text, String originalText, List<String> mentionedUserIds,
                              Callback<Void> callback) {
        // Unlike editComment, this names no to-do. An empty original text is left out, just like a
        // null one.
        Request req = Requests.newRequest("UPDATE_TODO_COMMENT", binderId(), null);
        req.addDataItem("comment_id", comment.getId());
        req.addDataItem("text", text);
        if (originalText != null && !originalText.isEmpty()) {
            req.addDataItem("original_text", originalText);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Requests.send(req, callback);
    }

    @Override
    public void deleteComment(BinderItem comment, Callback<Void> callback) {
        // Only the binder id and the comment id identify the comment to delete.
        Request req = Requests.newRequest("DELETE_TODO_COMMENT", binderId(), null);
        req.addDataItem("comment_id", comment.getId());
        Requests.send(req, callback);
    }

    @Override
    public void cleanup() {
        // A second cleanup, or one before init, skips the unsubscribe. Clearing the id means the
        // subscription is ended only once.
        if (subscriptionId != null) {
            Requests.sdk().unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        listener = null;
    }
}
