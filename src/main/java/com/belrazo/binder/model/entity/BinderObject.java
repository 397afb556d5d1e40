package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's own object in the local store, with its to-dos and steps as items.
 */
public class BinderObject extends BaseEntity {

    /** A step of a binder's flow. */
    public static class Step extends BaseEntity {
        public Step(String objectId, String id) {
            setObjectId(objectId);
            setId(id);
        }
    }

    public long getUpdatedTime() {
        return getLongProperty("updated_time");
    }

    public List<ToDo> getTodos() {
        List<ToDo> todos = new ArrayList<>();
        List<String> ids = getListProperty("todos");
        if (ids != null) {
            for (String todoId : ids) {
                ToDo todo = new ToDo();
                todo.setBinderId(objectId);
                todo.setId(todoId);
                todos.add(todo);
            }
        }
        return todos;
    }
}
