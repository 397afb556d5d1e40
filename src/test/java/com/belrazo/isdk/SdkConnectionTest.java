package com.belrazo.isdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.stubserver.State;
import com.belrazo.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The client SDK against the stand-in server, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SdkConnectionTest {
    private static StubServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        State state = new State();
        state.seed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        server = new StubServer(state);
        port = server.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pref_app_base_domain", "127.0.0.1:" + port).commit();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the stand-in server", ref.get());
        return ref.get();
    }

    private static ResponseStatus login(String email, String password) throws InterruptedException {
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
        return await(answer);
    }

    @Test
    public void loginAnswersTheUserAndFillsTheLocalStore() throws Exception {
        ResponseStatus status = login("alice@example.com", "Passw0rd!");

        assertEquals(ResponseStatus.Result.SUCCESS, status.getResult());
        assertEquals("U1", status.getData().getString("user_id"));
        SdkConnection sdk = SdkProvider.getSdk();
        assertEquals("U1", sdk.getUserId());
        assertEquals("B2", sdk.getStringProperty("U1", "", "personal_room"));
        assertEquals("standin", sdk.getStringProperty("O1", "", "alias"));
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
        assertEquals("TD1", await(first).getStringArray("data")[0]);

        Request create = new Request("CREATE_TODO");
        create.setBinderId("B1");
        create.put("name", "Send the forms");
        String todoId = client.send(create, null).getData().getString("todo_id");

        List<ResponseData> todos = await(pushed).getData().getList("todos");
        assertEquals(todoId, todos.get(0).getString("id"));
        assertEquals("ADD", todos.get(0).getString("operation"));
        assertEquals("Send the forms", SdkProvider.getSdk().getStringProperty("B1", todoId, "name"));
    }

    @Test
    public void loginWithAWrongPasswordAnswersAnError() throws Exception {
        ResponseStatus status = login("bob@example.com", "not-his-password");

        assertFalse(status.isSuccess());
        assertEquals(ResponseStatus.Result.ERROR, status.getResult());
        assertEquals(401, status.getErrorCode());
    }
}
