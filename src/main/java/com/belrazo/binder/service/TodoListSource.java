/*
 * Declares setup through init and callback-based retrieval of to-do lists.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.ToDo;

import java.util.List;

public interface TodoListSource extends BaseApi {
    void init();
    void fetchTodos(Callback<List<ToDo>> callback);
}
