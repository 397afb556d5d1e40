package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The user's open to-dos, read from the binders of the user's list: Alice's TD1 in B1. */
@RunWith(RobolectricTestRunner.class)
public class OpenTodosTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void openTodosComeFromTheUsersBinders() throws Exception {
        final AtomicReference<List<String>> names = new AtomicReference<>();
        TodoListSource source = new DefaultTodoListSource();
        source.init();
        source.fetchTodos(new BaseApi.Callback<List<ToDo>>() {
            @Override
            public void onCompleted(List<ToDo> todos) {
                List<String> found = new ArrayList<>();
                for (ToDo todo : todos) {
                    found.add(todo.getId() + " " + todo.getName());
                }
                names.set(found);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                names.set(new ArrayList<>());
            }
        });
        StandInServer.idleUntil(() -> names.get() != null);
        List<String> expected = new ArrayList<>();
        expected.add("TD1 Sign the plan");
        assertEquals(expected, names.get());
    }
}
