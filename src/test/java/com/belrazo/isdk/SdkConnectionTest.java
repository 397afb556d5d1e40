package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The client SDK against the stand-in server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SdkConnectionTest extends OnStandInServer {
    private static ResponseStatus login(String email, String password) throws Exception {
        final AtomicReference<ResponseStatus> answer = new AtomicReference<>();
        Request request = new Request("LOGIN");
        request.put("type", "local_user");
        request.put("email", email);
        request.put("password", password);
        SdkProvider.getSdk().request(request, new Sdk.ResponseListener() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answer.set(status);
            }
        });
        return StandInServer.awaitSet(answer);
    }

    @Test
    public void subscribedTodoListIsPushedTheTodoAnotherRequestCreates() throws Exception {
        login("alice@example.com", "Passw0rd!");
        Client client = SdkProvider.getClient();
        final AtomicReference<ResponseStatus> first = new AtomicReference<>();
        final AtomicReference<ResponseStatus> pushed = new AtomicReference<>();
        client.subscribe("todos-of-B1", new Client.SubscriptionListener() {
            @Override
            public void onResult(ResponseStatus status, String requestId) {
                first.set(status);
            }

            @Override
            public void onUpdate(ResponseStatus status, String requestId) {
                pushed.set(status);
            }
        });
        Request list = new Request("RETRIEVE_LIST");
        list.setRequestId("todos-of-B1");
        list.setBinderId("B1");
        list.setSubscribe(true);
        list.put("property", "todos");
        client.post(list);
        assertEquals("TD1", StandInServer.awaitSet(first).getStringArray("data")[0]);

        Request create = new Request("CREATE_TODO");
        create.setBinderId("B1");
        create.put("name", "Send the forms");
        String todoId = client.send(create, null).getData().getString("todo_id");

        List<ResponseData> todos = StandInServer.awaitSet(pushed).getData().getList("todos");
        assertEquals(todoId, todos.get(0).getString("id"));
        assertEquals("ADD", todos.get(0).getString("operation"));
        assertEquals("Send the forms", SdkProvider.getSdk().getStringProperty("B1", todoId, "name"));
    }

}
