/*
 * Drives one flow: a to-do identified by the MessageParent's source binder id and the flow's own
 * id, through requests built with the Requests helper. init stores the flow and the listeners and
 * must come first. connect subscribes to the to-do's references and loadFlow to the binder's to-do
 * list, each keeping its subscription id so that cleanup can end it. One-shot loads turn the ids
 * in a list response into entities keyed by binder id, tell the matching listener, then the
 * callback. Changes are single UPDATE_TODO requests, except updateFlow with paths, which chains
 * the update, one upload per path, and one reference request.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FlowAttachment;
import com.belrazo.binder.model.entity.FlowFile;
import com.belrazo.binder.model.entity.FlowItem;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.FileCreator;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A flow is a to-do of a binder (object: the binder, item: the to-do). Its activity is the
 * to-do's comments (RETRIEVE_LIST "todo_comments"), its references the binder files attached to
 * it ("todo_references"); changes go through UPDATE_TODO, CREATE_TODO_COMMENT,
 * DELETE_TODO_COMMENT, CREATE_TODO_REFERENCES and DELETE_TODO_REFERENCE.
 */
public class FlowInteractorImpl implements FlowInteractor {

    /**
     * Set by init. Its source binder id names the binder of every request, and its id names the
     * to-do.
     */
    private MessageParent flow;
    private FlowListener flowListener;
    private ActivityListener activityListener;
    private FlowFileListener fileListener;
    private FlowReferenceListener referenceListener;
    /**
     * Subscription id of connect's reference list; null when nothing is being followed.
     */
    private String subscriptionId;
    /**
     * Subscription id of loadFlow's to-do list; loadFlow replaces it on each call.
     */
    private String todoSubscriptionId;

    @Override
    public void init(MessageParent flow, FlowListener flowListener, ActivityListener activityListener,
                     FlowFileListener fileListener, FlowReferenceListener referenceListener) {
        this.flow = flow;
        this.flowListener = flowListener;
        this.activityListener = activityListener;
        this.fileListener = fileListener;
        this.referenceListener = referenceListener;
    }

    private String binderId() {
        return flow.getSourceBinderId();
    }

    @Override
    public void connect(final Callback<Void> callback) {
        // The request names the binder and this to-do as its item, so the subscription covers only
        // this to-do's references.
        Request req = Requests.listRequest("todo_references", binderId(), flow.getId());
        req.setSubscribe(true);
        // The request id serves as the subscription id, and the handler is registered under it
        // before the request is sent.
        subscriptionId = req.getRequestId();
        Requests.sdk().subscribe(subscriptionId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                // The callback hears only this first answer; later changes go to the reference
                // listener.
                if (status.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Requests.fail(status, callback);
                }
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                List<FlowItem> changes = new ArrayList<>();
                for (String[] op : Requests.operations(status, "todo_references")) {
                    // Every operation becomes a change, whatever its kind. The listener gets one
                    // list per notification, and nothing when that list would be empty.
                    changes.add(reference(op[0]));
                }
                if (referenceListener != null && !changes.isEmpty()) {
                    referenceListener.onFlowReferencesChanged(changes);
                }
            }
        });
        Requests.sdk().sendSubscribeRequest(req);
    }

    /**
     * The binder's to-dos (RETRIEVE_LIST "todos", subscribed): their properties fill the store, and
     * the flow listener hears when this to-do has arrived and whenever it changes.
     */
    @Override
    public void loadFlow(final Callback<Void> callback) {
        // Built by hand: the binder id goes in the data, and the request has no object or item.
        Request req = Requests.newRequest("RETRIEVE_LIST", null, null);
        req.addDataItem("property", "todos");
        req.addDataItem("binder_id", binderId());
        req.setSubscribe(true);
        // Any earlier to-do subscription is ended first, so repeated loadFlow calls leave one
        // active.
        if (todoSubscriptionId != null) {
            Requests.sdk().unsubscribe(todoSubscriptionId);
        }
        todoSubscriptionId = req.getRequestId();
        Requests.sdk().subscribe(todoSubscriptionId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                // The listener hears that the to-do has arrived before the callback completes. A
                // null callback is skipped.
                if (flowListener != null) {
                    flowListener.onFlowTodoUpdated();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onUpdated(ResponseStatus status, String requestId) {
                // Looks for an operation on this to-do and tells the listener once, stopping at
                // the first match; changes to other to-dos of the binder are ignored. For example,
                // with operations on to-dos a, b and b, where b is this flow, the listener is
                // called once.
                for (String[] op : Requests.operations(status, "todos")) {
                    if (op[0] != null && op[0].equals(flow.getId()) && flowListener != null) {
                        flowListener.onFlowTodoUpdated();
                        return;
                    }
                }
            }
        });
        Requests.sdk().sendSubscribeRequest(req);
    }

    @Override
    public void loadActivities(final Callback<List<ChatMessage>> callback) {
        // One-shot and not subscribed, so later comment changes are not followed here.
        Requests.send(Requests.listRequest("todo_comments", binderId(), flow.getId()), new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                List<ChatMessage> messages = new ArrayList<>();
                for (String id : Requests.ids(status, "todo_comments")) {
                    ChatMessage message = new ChatMessage();
                    message.setObjectId(binderId());
                    message.setId(id);
                    messages.add(message);
                }
                // The activity listener gets the full list first, then the callback gets the same
                // list object.
                if (activityListener != null) {
                    activityListener.onActivitiesLoaded(messages);
                }
                if (callback != null) {
                    callback.onCompleted(messages);
                }
            }
        });
    }

    /**
     * Keys a reference by binder id and reference id. Its properties, such as "file_id", are read
     * from the entity later.
     */
    private FlowItem reference(String id) {
        FlowItem item = new FlowItem();
        item.setObjectId(binderId());
        item.setId(id);
        return item;
    }

    @Override
    public void loadReferences(final Callback<List<FlowItem>> callback) {
        Requests.send(Requests.listRequest("todo_references", binderId(), flow.getId()), new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                List<FlowItem> items = new ArrayList<>();
                for (String id : Requests.ids(status, "todo_references")) {
                    items.add(reference(id));
                }
                // An empty result still reaches the callback but not the listener.
                if (referenceListener != null && !items.isEmpty()) {
                    referenceListener.onFlowItemsAdded(items);
                }
                if (callback != null) {
                    callback.onCompleted(items);
                }
            }
        });
    }

    /**
     * The binder file a reference names (its "file_id"), from the store.
     */
    @Override
    public void loadFlowFiles(FlowItem reference, Callback<List<FlowFile>> callback) {
        List<FlowFile> files = new ArrayList<>();
        // No request is sent. A reference without a "file_id" gives an empty list, which still
        // reaches the callback but not the file listener.
        String fileId = reference.getStringProperty("file_id");
        if (fileId != null) {
            FlowFile file = new FlowFile();
            file.setObjectId(binderId());
            file.setId(fileId);
            files.add(file);
        }
        if (fileListener != null && !files.isEmpty()) {
            fileListener.onFlowFilesUpdated(files);
        }
        if (callback != null) {
            callback.onCompleted(files);
        }
    }

    @Override
    public void requestFlow(boolean create, String name, List<String> permissions, Callback<Void> callback) {
        // Without create this is just loadFlow, so the callback runs when the to-do list arrives
        // and the subscription starts.
        if (!create) {
            loadFlow(callback);
            return;
        }
        // CREATE_TODO carries the binder id as data rather than as the request's object.
        Request req = Requests.newRequest("CREATE_TODO", null, null);
        req.addDataItem("binder_id", binderId());
        req.addDataItem("name", name);
        Requests.send(req, callback);
    }

    /**
     * Every to-do change starts from this request, which names the binder and the to-do; each
     * setter adds one field.
     */
    private Request update() {
        return Requests.newRequest("UPDATE_TODO", binderId(), flow.getId());
    }

    @Override
    public void updateFlow(String name, final List<String> paths, String description, String assigneeId,
                           final Callback<Void> callback) {
        Request req = update();
        // Null fields are left out of the request.
        if (name != null) {
            req.addDataItem("name", name);
        }
        if (description != null) {
            req.addDataItem("note", description);
        }
        if (assigneeId != null) {
            req.addDataItem("assignee", assigneeId);
        }
        // With no paths the update is the whole job. Otherwise the callback waits for the uploads
        // and the attachment as well.
        if (paths == null || paths.isEmpty()) {
            Requests.send(req, callback);
            return;
        }
        Requests.send(req, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Uploads start only after the update succeeds, beginning at index 0 with an empty
                // list.
                attachPaths(paths, 0, new ArrayList<BinderFile>(), callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /** Uploads the files one after another into the binder, then attaches them all. */
    private void attachPaths(final List<String> paths, final int index, final List<BinderFile> uploaded,
                             final Callback<Void> callback) {
        // The recursion ends once every path has been tried, and everything uploaded is then
        // attached in one request. For example, paths [a, b, c] run three uploads one after
        // another, then createReferences gets up to three files.
        if (index >= paths.size()) {
            createReferences(uploaded, null, callback);
            return;
        }
        String path = paths.get(index);
        // No folder is given, and the file name is the last part of the path: "/tmp/x/report.pdf"
        // uploads as "report.pdf".
        fileCreator().uploadResourceFile(null, path, new File(path).getName(), true, new BaseApi.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                // A null result is not attached, and the chain goes on to the next path.
                if (file != null) {
                    uploaded.add(file);
                }
                attachPaths(paths, index + 1, uploaded, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                // The first failed upload stops the chain. Later paths are not uploaded and
                // nothing is attached, although the to-do update has already succeeded.
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Each call makes a new creator, bound to a BinderObject that carries only this flow's binder
     * id.
     */
    private FileCreator fileCreator() {
        BinderObject binder = new BinderObject();
        binder.setBinderId(binderId());
        FileCreator creator = new FileCreatorImpl();
        creator.setBinder(binder);
        return creator;
    }

    @Override
    public void setFlagged(String name, String paths, String description, boolean flagged, Callback<Void> callback) {
        Request req = update();
        req.addDataItem("is_flagged", flagged);
        Requests.send(req, callback);
    }

    @Override
    public void setCompleted(boolean completed, Callback<Void> callback) {
        Request req = update();
        req.addDataItem("is_completed", completed);
        Requests.send(req, callback);
    }

    @Override
    public void setBookmarked(boolean bookmarked, Callback<Void> callback) {
        Request req = update();
        req.addDataItem("is_bookmarked", bookmarked);
        Requests.send(req, callback);
    }

    @Override
    public void setDueTime(long time, Callback<Void> callback) {
        Request req = update();
        req.addDataItem("due_date", time);
        Requests.send(req, callback);
    }

    @Override
    public void setRemindTime(long time, Callback<Void> callback) {
        Request req = update();
        req.addDataItem("reminder", time);
        Requests.send(req, callback);
    }

    @Override
    public void assign(BaseMember assignee, Callback<Void> callback) {
        Request req = update();
        // A null assignee sends an empty string in place of a user id.
        req.addDataItem("assignee", assignee == null ? "" : assignee.getUserId());
        Requests.send(req, callback);
    }

    @Override
    public void sendComment(BinderItem file, String text, String originalText, List<String> mentionedUserIds,
                            Callback<Void> callback) {
        // The comment is created on this to-do. A file, when given, is linked by its id.
        Request req = Requests.newRequest("CREATE_TODO_COMMENT", binderId(), flow.getId());
        req.addDataItem("text", text);
        if (originalText != null) {
            req.addDataItem("original_text", originalText);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        if (file != null) {
            req.addDataItem("file_id", file.getId());
        }
        Requests.send(req, callback);
    }

    @Override
    public void deleteMessage(BinderItem message, Callback<Void> callback) {
        Request req = Requests.newRequest("DELETE_TODO_COMMENT", binderId(), flow.getId());
        req.addDataItem("comment_id", message.getId());
        Requests.send(req, callback);
    }

    @Override
    public void createReferences(List<BinderFile> files, List<Attachment> attachments, Callback<Void> callback) {
        // File ids come first, then attachment ids, all in one list. If both are null, an empty
        // list is sent.
        List<String> ids = new ArrayList<>();
        if (files != null) {
            for (BinderFile file : files) {
                ids.add(file.getId());
            }
        }
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                ids.add(attachment.getId());
            }
        }
        Request req = Requests.newRequest("CREATE_TODO_REFERENCES", binderId(), flow.getId());
        req.addDataItem("file_ids", ids);
        Requests.send(req, callback);
    }

    @Override
    public void deleteAttachment(FlowAttachment attachment, Callback<Void> callback) {
        Request req = Requests.newRequest("DELETE_TODO_REFERENCE", binderId(), flow.getId());
        // The attachment's id is sent as the reference id.
        req.addDataItem("reference_id", attachment.getId());
        Requests.send(req, callback);
    }

    /**
     * Uploads the file into the binder; the callback gets it as a document of the binder.
     */
    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, final Callback<Document> callback) {
        fileCreator().uploadResourceFile(folder, path, name, false, new BaseApi.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                // The document is built even when the upload returns no file; its id is then null.
                Document document = new Document();
                document.setObjectId(binderId());
                document.setId(file == null ? null : file.getId());
                if (callback != null) {
                    callback.onCompleted(document);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Each subscription is ended once and its id cleared. The listeners are dropped too, so
        // pending responses reach no listener.
        if (subscriptionId != null) {
            Requests.sdk().unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        if (todoSubscriptionId != null) {
            Requests.sdk().unsubscribe(todoSubscriptionId);
            todoSubscriptionId = null;
        }
        flowListener = null;
        activityListener = null;
        fileListener = null;
        referenceListener = null;
    }
}
