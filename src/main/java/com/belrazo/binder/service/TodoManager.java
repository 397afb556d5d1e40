package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.factory.EntityFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.isdk.Client;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TodoManager implements TodoApi {

    private static final String TAG = "t";

    private BinderObject binder;
    private Client client;
    private String subscriptionId;
    private Map<String, ToDo> todoCache = new HashMap<String, ToDo>();
    /**
     * Receives the diffs from subscription updates; it is null after cleanup, and updates are then
     * applied to the cache without being reported.
     */
    private Listener listener;

    public TodoManager() {
        client = SdkProvider.getClient();
    }

    @Override
    public void cleanup() {
        stopSubscription();
        listener = null;
    }

    @Override
    public void init(BinderObject binder, Listener listener) {
        // An inner binder only produces a warning; it is still accepted and stored.
        if (binder instanceof InnerBinder) {
            Log.w(TAG, "init: inner binder not support offline!");
        }
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void retrieveAllTodoList(final BaseApi.Callback<List<ToDo>> callback) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBinderId(binder.getId());
        req.put("property", "todos");

        Log.i(TAG, "retrieveAllTodoList(), req={}", req);

        client.send(req, new Client.Listener() {
            @Override
            public void onResponse(ResponseStatus status, String reqId) {
                handleListResponse(status, callback);
            }
        });
    }

    @Override
    public void subscribe(final BaseApi.Callback<List<ToDo>> callback) {
        // Ending any earlier subscription first keeps only one subscription id registered at a
        // time.
        stopSubscription();
        Request req = new Request("RETRIEVE_LIST");
        subscriptionId = UUID.randomUUID().toString();

        // The listener is registered under the id before the request is posted, so the first
        // result and later updates for that id already have a handler.
        client.subscribe(subscriptionId, new Client.SubscriptionListener() {
            @Override
            public void onResult(ResponseStatus status, String reqId) {
                // The initial list goes to the callback; later changes go through
                // handleSubscriptionUpdate to the listener instead.
                handleListResponse(status, callback);
            }

            @Override
            public void onUpdate(ResponseStatus status, String reqId) {
                handleSubscriptionUpdate(status);
            }
        });

        // Reusing the subscription id as the request id ties the posted request to the listener
        // registered above.
        req.setRequestId(subscriptionId);
        req.setBinderId(binder.getId());
        req.setSubscribe(true);
        req.put("property", "todos");

        Log.i(TAG, "subscribe(), req={}", req);

        // post takes no listener, so responses arrive only through the subscription listener.
        client.post(req);
    }

    @Override
    @Deprecated
    public void createTodo(String name, String note, List<String> assignees,
                                  final BaseApi.Callback<BinderTodo> callback) {
        // Throws before anything is sent when StringUtils.isEmpty(name) is true.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBinderId(binder.getId());
        req.put("name", name);
        // note is sent only when it is non-empty, and mentioned_user_ids only when the list has
        // entries.
        if (!StringUtils.isEmpty(note)) {
            req.put("note", note);
        }
        if (assignees != null && !assignees.isEmpty()) {
            req.put("mentioned_user_ids", assignees);
        }

        Log.i(TAG, "createTodo(), req={}", req);

        // send both returns a status and calls the listener. The listener reports failures through
        // onError only, while a successful returned status becomes a BinderTodo through
        // handleCreateResponse.
        ResponseStatus status = client.send(req, new Client.Listener() {
            @Override
            public void onResponse(ResponseStatus status, String reqId) {
                if (status.getStatus() != ResponseStatus.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });

        if (status.isSuccess()) {
            handleCreateResponse(status, callback);
        }
    }

    @Override
    public void moveTodo(ToDo todo, ToDo pos, final BaseApi.Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
            return;
        }

        Request req = new Request("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBinderId(binder.getId());
        req.put("src_todo", todo.getId());
        // With no pos, before_todo is left out of the request.
        if (pos != null) {
            req.put("before_todo", pos.getId());
        }

        Log.i(TAG, "moveTodo(), req={}", req);

        client.send(req, new Client.Listener() {
            @Override
            public void onResponse(ResponseStatus status, String reqId) {
                if (status.getStatus() == ResponseStatus.Status.SUCCESS) {
                    if (callback != null) {
                        // Void success carries null.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(status.getErrorCode(), status.getErrorMessage());
                    }
                }
            }
        });
    }

    private void handleListResponse(ResponseStatus status, final BaseApi.Callback<List<ToDo>> callback) {
        if (status.getStatus() == ResponseStatus.Status.SUCCESS) {
            List<ToDo> list = new ArrayList<ToDo>();
            String[] ids = status.getStringArray("data");
            if (ids != null) {
                for (String id : ids) {
                    ToDo todo = todoCache.get(id);
                    if (todo == null) {
                        String todoKey = client.buildKey(binder.getId(), id, "todo_type");
                        todo = EntityFactory.create(todoKey);
                        todo.setId(id);
                        todo.setBinderId(binder.getId());
                        todoCache.put(id, todo);
                    }
                    list.add(todo);
                }
            }
            if (callback != null) {
                callback.onCompleted(list);
            }
        } else {
            if (callback != null) {
                callback.onError(status.getErrorCode(), status.getErrorMessage());
            }
        }
    }

    /**
     * Only the id and binder id are filled in. When the status has no data, the callback receives
     * null.
     */
    private void handleCreateResponse(ResponseStatus status, BaseApi.Callback<BinderTodo> callback) {
        BinderTodo todo = null;
        ResponseData data = status.getData();
        if (data != null) {
            String todoId = data.getString("todo_id");
            todo = new BinderTodo();
            todo.setId(todoId);
            todo.setBinderId(binder.getId());
        }

        if (callback != null) {
            callback.onCompleted(todo);
        }
    }

    private void handleSubscriptionUpdate(ResponseStatus status) {
        if (status.getStatus() == ResponseStatus.Status.SUCCESS) {
            // The lists are created only when needed, and a null or empty list triggers no
            // listener call.
            List<ToDo> added = null;
            List<ToDo> updated = null;
            List<ToDo> removed = null;

            ResponseData data = status.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("todos");
                if (list != null) {
                    for (ResponseData element : list) {
                        String id = element.getString("id");
                        String key = client.buildKey(binder.getId(), id, "todo_type");

                        String op = element.getString("operation");
                        // Example: entries [ADD x, UPDATE y with y uncached, DELETE x] give added
                        // [x] and removed [x], with y dropped. The listener then gets onAdded
                        // followed by onRemoved.
                        if ("ADD".equals(op)) {
                            ToDo todo = todoCache.get(id);
                            if (todo == null) {
                                todo = EntityFactory.create(key);
                                todo.setId(id);
                                todo.setBinderId(binder.getId());
                                todoCache.put(id, todo);
                            }
                            if (added == null) {
                                added = new ArrayList<ToDo>();
                            }
                            added.add(todo);
                        } else if ("UPDATE".equals(op)) {
                            ToDo todo = todoCache.get(id);
                            if (todo != null) {
                                if (updated == null) {
                                    updated = new ArrayList<ToDo>();
                                }
                                updated.add(todo);
                            }
                        } else if ("DELETE".equals(op)) {
                            ToDo todo = todoCache.remove(id);
                            if (todo != null) {
                                if (removed == null) {
                                    removed = new ArrayList<ToDo>();
                                }
                                removed.add(todo);
                            }
                        }
                    }
                }
            }

            // The cache has already changed by this point even when no listener is set. Calls
            // follow a fixed order: added, then updated, then removed.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onAdded(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    listener.onUpdated(updated);
                }

                if (removed != null && !removed.isEmpty()) {
                    listener.onRemoved(removed);
                }
            }
        }
    }

    /**
     * Clearing the id makes repeated calls no-ops, so cleanup after subscribe unsubscribes only
     * once.
     */
    private void stopSubscription() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            client.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
    }

}
