/*
 * Collects the unfinished to-dos from the user's binders into one flat list. init creates a
 * DefaultBinderStore, and fetchTodos asks that store for binders, sorts them so the latest
 * activity comes first, then appends each binder's incomplete to-dos, newest created first. The
 * result is grouped by binder in that order, not sorted by created time across all binders. Store
 * errors go unchanged to the caller's callback. init must run before fetchTodos, since store stays
 * null until then.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultTodoListSource implements TodoListSource {

    /**
     * Null until init runs; fetchTodos dereferences it without a check.
     */
    private BinderStore store;

    /**
     * Sorts in descending order, so the later time comes first: times 500 and 300 make compare
     * return -1, putting 500 ahead. Comparing the values directly, rather than subtracting them,
     * avoids overflow when a long difference is narrowed to an int.
     */
    private Comparator<UserBinder> sortTimeComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            long leftTime = getSortTime(lhs);
            long rightTime = getSortTime(rhs);

            if (leftTime == rightTime) {
                return 0;
            }

            return leftTime > rightTime ? -1 : 1;
        }
    };
    /**
     * Uses the same descending rule on created time, so within one binder the newest to-do comes
     * first.
     */
    private Comparator<ToDo> createdTimeComparator = new Comparator<ToDo>() {
        @Override
        public int compare(ToDo lhs, ToDo rhs) {
            long leftTime = lhs.getCreatedTime();
            long rightTime = rhs.getCreatedTime();

            if (leftTime == rightTime) {
                return 0;
            }

            return leftTime > rightTime ? -1 : 1;
        }
    };

    @Override
    public void init() {
        store = new DefaultBinderStore();
    }

    @Override
    public void fetchTodos(final Callback<List<ToDo>> callback) {
        store.fetchBinders(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                List<ToDo> list = new ArrayList<ToDo>();
                if (result != null) {
                    // Collections.sort needs a List, so the result is copied and the store's
                    // collection is never reordered.
                    List<UserBinder> binders = new ArrayList<UserBinder>(result);
                    Collections.sort(binders, sortTimeComparator);
                    for (UserBinder b : binders) {
                        // Null entries and binders whose type equals 10 contribute nothing.
                        if (b == null || b.getType() == 10) {
                            continue;
                        }

                        BinderObject src = b.getBinder();
                        if (src == null) {
                            continue;
                        }

                        // Each binder gets its own buffer, so the created-time sort applies within
                        // a binder and never mixes to-dos across binders.
                        List<ToDo> available = new ArrayList<ToDo>();
                        List<ToDo> todos = src.getTodos();
                        if (todos != null && !todos.isEmpty()) {
                            for (ToDo todo : todos) {
                                if (!todo.isCompleted()) {
                                    available.add(todo);
                                }
                            }
                            Collections.sort(available, createdTimeComparator);
                        }

                        if (!available.isEmpty()) {
                            list.addAll(available);
                        }
                    }
                }

                // A null result from the store still reaches the callback as an empty list, not as
                // an error.
                if (callback != null) {
                    callback.onCompleted(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Uses the last activity time. When that is zero or negative, falls back to the binder's
     * updated time, if it has a binder. A null entry sorts as 0.
     */
    private long getSortTime(UserBinder binder) {
        if (binder == null) {
            return 0;
        }
        // Example: a last activity time of 0 with an updated time of 900 gives 900. With no
        // binder, the value of 0 or below is returned as it is.
        long primaryValue = binder.getLastActivityTime();
        if (primaryValue <= 0 && binder.getBinder() != null) {
            primaryValue = binder.getBinder().getUpdatedTime();
        }

        return primaryValue;
    }

}
