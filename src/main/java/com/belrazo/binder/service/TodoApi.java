package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ToDo;

import java.util.List;

/**
 * To-dos of one binder: fetch, subscribe, create and reorder. init must run first.
 */
public interface TodoApi extends BaseApi {

    /**
     * Pushed to-do changes, one batch per kind.
     */
    interface Listener {
        void onAdded(List<ToDo> todos);

        void onUpdated(List<ToDo> todos);

        void onRemoved(List<ToDo> todos);
    }

    void init(BinderObject binder, Listener listener);

    void retrieveAllTodoList(Callback<List<ToDo>> callback);

    void subscribe(Callback<List<ToDo>> callback);

    void createTodo(String name, String note, List<String> assignees, Callback<BinderTodo> callback);

    void moveTodo(ToDo todo, ToDo pos, Callback<Void> callback);

    void cleanup();
}
