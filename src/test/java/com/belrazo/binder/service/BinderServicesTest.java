package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.CallLog;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.service.api.CallLogApi;
import com.belrazo.binder.service.api.CallLogApiImpl;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.isdk.SdkConnection;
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
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The binder service jobs (contacts, relations, shared binders, to-dos, call logs, files) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BinderServicesTest {
    private static StubServer server;
    private static int port;

    /** What a callback got: the result, or the error code. */
    static class Got<T> implements BaseApi.Callback<T> {
        final AtomicReference<Object[]> got = new AtomicReference<>();

        @Override
        public void onCompleted(T result) {
            got.set(new Object[]{result, null});
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            got.set(new Object[]{null, errorCode + " " + errorMessage});
        }

        @SuppressWarnings("unchecked")
        T await() throws InterruptedException {
            waitFor(got);
            assertNull("error", got.get()[1]);
            return (T) got.get()[0];
        }
    }

    /** Idles the main looper until ref is set, for at most ten seconds. */
    static <T> T waitFor(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no answer from the stand-in server", ref.get());
        return ref.get();
    }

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

    private static void login(String email) throws InterruptedException {
        Got<Void> login = new Got<>();
        new AccountApiImpl().loginWithEmail2(email, "Passw0rd!", null, false, login);
        login.await();
    }

    @Test
    public void addedContactIsAnsweredAndPushedToTheSync() throws Exception {
        Got<Void> registered = new Got<>();
        new AccountApiImpl().registerWithInvitationToken2("carol@example.com", "Passw0rd!", "invite-carol",
                "Carol", "Cooper", "UTC", registered);
        registered.await();
        login("carol@example.com");
        final AtomicReference<List<Contact>> added = new AtomicReference<>();
        ContactApiImpl contacts = new ContactApiImpl();
        contacts.setListener(SdkProvider.getBinderSdk(), new ContactApi.ContactListener() {
            @Override
            public void onContactsUpdated(List<Contact> items) {
            }

            @Override
            public void onContactsDeleted(List<Contact> items) {
            }

            @Override
            public void onContactsAdded(List<Contact> items) {
                added.set(items);
            }
        });
        Got<Collection<Contact>> synced = new Got<>();
        contacts.syncContacts(synced);
        assertTrue(synced.await().isEmpty());

        Got<Contact> add = new Got<>();
        contacts.addContact("U1", add);
        add.await();

        assertEquals("U1", waitFor(added).get(0).getId());
        assertEquals("alice@example.com", ((Contact) contacts.findContact("U1")).getEmail());
        contacts.cleanup();
    }

    @Test
    public void createdRelationIsPushedAsAdded() throws Exception {
        login("alice@example.com");
        final AtomicReference<List<Relation>> added = new AtomicReference<>();
        final List<Relation> removed = new ArrayList<>();
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), new ItemStore.ItemListener() {
            @Override
            public void onAdded(List<Relation> items) {
                added.set(items);
            }

            @Override
            public void onUpdated(List<Relation> items) {
            }

            @Override
            public void onRemoved(List<Relation> items) {
                removed.addAll(items);
            }
        });
        Got<Collection<Relation>> all = new Got<>();
        relations.fetchAll(all);
        assertEquals("R1", all.await().iterator().next().getId());

        Got<Relation> created = new Got<>();
        relations.create("Dan", "Dole", "dan@example.com", null, "555-0100", created);
        String relationId = created.await().getId();

        assertEquals(relationId, waitFor(added).get(0).getId());
        assertTrue(removed.isEmpty());
        assertEquals("dan@example.com", SdkProvider.getSdk().getStringProperty("U1", relationId, "email"));
        relations.cleanup();
    }

    @Test
    public void sharedBindersOfAContactAreFetched() throws Exception {
        login("alice@example.com");
        ContactApiImpl contacts = new ContactApiImpl();
        contacts.setListener(SdkProvider.getBinderSdk(), null);
        Got<Collection<Contact>> fetched = new Got<>();
        contacts.fetchContacts(fetched);
        Contact bob = fetched.await().iterator().next();

        SharedBinderApiImpl shared = new SharedBinderApiImpl();
        shared.init(SdkProvider.getBinderSdk(), bob);
        Got<List<Binder3>> binders = new Got<>();
        shared.fetchSharedBinders(binders);

        assertEquals("B1", binders.await().get(0).getId());
    }

    @Test
    public void createdAndMovedTodosArePushed() throws Exception {
        login("alice@example.com");
        final AtomicReference<List<ToDo>> added = new AtomicReference<>();
        final AtomicReference<List<ToDo>> updated = new AtomicReference<>();
        BinderObject binder = new BinderObject();
        binder.setId("B1");
        TodoManager todos = new TodoManager();
        todos.init(binder, new TodoApi.Listener() {
            @Override
            public void onAdded(List<ToDo> items) {
                added.set(items);
            }

            @Override
            public void onUpdated(List<ToDo> items) {
                updated.set(items);
            }

            @Override
            public void onRemoved(List<ToDo> items) {
            }
        });
        Got<List<ToDo>> list = new Got<>();
        todos.subscribe2(list);
        ToDo first = list.await().get(0);
        assertEquals("TD1", first.getId());

        Got<BinderTodo> created = new Got<>();
        todos.createTodo2("Send the forms", null, null, created);
        BinderTodo todo = created.await();
        assertEquals(todo.getId(), waitFor(added).get(0).getId());

        Got<Void> moved = new Got<>();
        todos.moveTodo2(waitFor(added).get(0), first, moved);
        moved.await();
        assertEquals(todo.getId(), waitFor(updated).get(0).getId());
        todos.cleanup();
    }

    @Test
    public void callLogIsCreatedUpdatedAndFetched() throws Exception {
        login("alice@example.com");
        final AtomicReference<List<CallLog>> updated = new AtomicReference<>();
        CallLogApiImpl logs = new CallLogApiImpl();
        logs.init(ProfileInteractorImpl.getInstance().getCurrentUser(), new CallLogApi.CallLogListener() {
            @Override
            public void onUserCallLogsCreated(List<CallLog> callLogs) {
            }

            @Override
            public void onUserCallLogsUpdated(List<CallLog> callLogs) {
                updated.set(callLogs);
            }

            @Override
            public void onUserCallLogsDeleted(List<CallLog> callLogs) {
            }
        });
        Got<List<CallLog>> subscribed = new Got<>();
        logs.subscribeCallLogs(subscribed);
        assertEquals("CL1", subscribed.await().get(0).getId());

        CallLogApi.CallLogRequest params = new CallLogApi.CallLogRequest();
        params.callType = 10;
        params.callStatus = 10;
        params.peerUserId = "U2";
        Got<CallLog> created = new Got<>();
        logs.createCallLog(params, created);
        CallLog log = created.await();

        Got<Void> update = new Got<>();
        logs.updateCallLog(log, 30, update);
        update.await();
        assertEquals(log.getId(), waitFor(updated).get(0).getId());
        assertEquals("30", SdkProvider.getSdk().getStringProperty("U1", log.getId(), "call_status"));

        Got<List<CallLog>> fetched = new Got<>();
        logs.fetchCallLogs(fetched);
        assertEquals(2, fetched.await().size());
        logs.cleanup();
    }

    @Test
    public void whiteboardAndUploadedFilesAreCreated() throws Exception {
        login("alice@example.com");
        BinderObject binder = new BinderObject();
        binder.setObjectId("B1");
        FileCreatorImpl files = new FileCreatorImpl();
        files.setBinder(binder);
        SdkConnection sdk = SdkProvider.getSdk();

        Got<BinderFile> whiteboard = new Got<>();
        files.createWhiteboardFile(null, 0, 0, "Sketch", true, whiteboard);
        BinderFile sketch = whiteboard.await();
        assertEquals("Sketch", sdk.getStringProperty("B1", sketch.getItemId(), "name"));
        assertEquals("768", sdk.getStringProperty("B1", sketch.getItemId(), "width"));

        Got<BinderFile> upload = new Got<>();
        assertNotNull(files.uploadResourceFile(null, "files/forms.pdf", "Forms", true, upload));
        BinderFile forms = upload.await();
        assertEquals("files/forms.pdf", sdk.getStringProperty("B1", forms.getItemId(), "path"));
    }
}
