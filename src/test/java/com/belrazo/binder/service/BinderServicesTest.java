package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.CallLog;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.service.AccountApiTest.Outcome;
import com.belrazo.binder.service.api.CallLogApi;
import com.belrazo.binder.service.api.CallLogApiImpl;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.isdk.SdkConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The binder service jobs (contacts, relations, shared binders, to-dos, call logs, files) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BinderServicesTest extends OnStandInServer {

    @Test
    public void addedContactIsAnsweredAndPushedToTheSync() throws Exception {
        Outcome<Void> registered = new Outcome<>();
        new AccountApiImpl().registerWithInvitationToken2("dora@example.com", "Passw0rd!", "invite-dora",
                "Dora", "Cooper", "UTC", registered);
        registered.await().result();
        StandInServer.logIn("dora@example.com", "Passw0rd!");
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
        Outcome<Collection<Contact>> synced = new Outcome<>();
        contacts.syncContacts(synced);
        assertTrue(synced.await().result().isEmpty());

        Outcome<Contact> add = new Outcome<>();
        contacts.addContact("U1", add);
        add.await().result();

        assertEquals("U1", StandInServer.awaitSet(added).get(0).getId());
        assertEquals("alice@example.com", ((Contact) contacts.findContact("U1")).getEmail());
        contacts.cleanup();
    }

    @Test
    public void createdRelationIsPushedAsAdded() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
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
        Outcome<Collection<Relation>> all = new Outcome<>();
        relations.fetchAll(all);
        List<String> fetched = new ArrayList<>();
        for (Relation relation : all.await().result()) {
            fetched.add(relation.getId());
        }
        assertTrue(fetched.toString(), fetched.contains("R1"));

        Outcome<Relation> created = new Outcome<>();
        relations.create("Dan", "Dole", "dan@example.com", null, "555-0100", created);
        String relationId = created.await().result().getId();

        assertEquals(relationId, StandInServer.awaitSet(added).get(0).getId());
        assertTrue(removed.isEmpty());
        assertEquals("dan@example.com", SdkProvider.getSdk().getStringProperty("U1", relationId, "email"));
        relations.cleanup();
    }

    @Test
    public void sharedBindersOfAContactAreFetched() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        ContactApiImpl contacts = new ContactApiImpl();
        contacts.setListener(SdkProvider.getBinderSdk(), null);
        Outcome<Collection<Contact>> fetched = new Outcome<>();
        contacts.fetchContacts(fetched);
        Contact bob = fetched.await().result().iterator().next();

        SharedBinderApiImpl shared = new SharedBinderApiImpl();
        shared.init(SdkProvider.getBinderSdk(), bob);
        Outcome<List<Binder3>> binders = new Outcome<>();
        shared.fetchSharedBinders(binders);

        assertEquals("B1", binders.await().result().get(0).getId());
    }

    @Test
    public void createdAndMovedTodosArePushed() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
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
        Outcome<List<ToDo>> list = new Outcome<>();
        todos.subscribe2(list);
        ToDo first = list.await().result().get(0);
        assertEquals("TD1", first.getId());

        Outcome<BinderTodo> created = new Outcome<>();
        todos.createTodo2("Send the forms", null, null, created);
        BinderTodo todo = created.await().result();
        assertEquals(todo.getId(), StandInServer.awaitSet(added).get(0).getId());

        Outcome<Void> moved = new Outcome<>();
        todos.moveTodo2(StandInServer.awaitSet(added).get(0), first, moved);
        moved.await().result();
        assertEquals(todo.getId(), StandInServer.awaitSet(updated).get(0).getId());
        todos.cleanup();
    }

    @Test
    public void callLogIsCreatedUpdatedAndFetched() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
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
        Outcome<List<CallLog>> subscribed = new Outcome<>();
        logs.subscribeCallLogs(subscribed);
        assertEquals("CL1", subscribed.await().result().get(0).getId());

        CallLogApi.CallLogRequest params = new CallLogApi.CallLogRequest();
        params.callType = 10;
        params.callStatus = 10;
        params.peerUserId = "U2";
        Outcome<CallLog> created = new Outcome<>();
        logs.createCallLog(params, created);
        CallLog log = created.await().result();

        Outcome<Void> update = new Outcome<>();
        logs.updateCallLog(log, 30, update);
        update.await().result();
        assertEquals(log.getId(), StandInServer.awaitSet(updated).get(0).getId());
        assertEquals("30", SdkProvider.getSdk().getStringProperty("U1", log.getId(), "call_status"));

        Outcome<List<CallLog>> fetched = new Outcome<>();
        logs.fetchCallLogs(fetched);
        assertEquals(2, fetched.await().result().size());
        logs.cleanup();
    }

    @Test
    public void whiteboardAndUploadedFilesAreCreated() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        BinderObject binder = new BinderObject();
        binder.setObjectId("B1");
        FileCreatorImpl files = new FileCreatorImpl();
        files.setBinder(binder);
        SdkConnection sdk = SdkProvider.getSdk();

        Outcome<BinderFile> whiteboard = new Outcome<>();
        files.createWhiteboardFile(null, 0, 0, "Sketch", true, whiteboard);
        BinderFile sketch = whiteboard.await().result();
        assertEquals("Sketch", sdk.getStringProperty("B1", sketch.getId(), "name"));
        assertEquals("768", sdk.getStringProperty("B1", sketch.getId(), "width"));

        Outcome<BinderFile> upload = new Outcome<>();
        assertNotNull(files.uploadResourceFile(null, "files/forms.pdf", "Forms", true, upload));
        BinderFile forms = upload.await().result();
        assertEquals("files/forms.pdf", sdk.getStringProperty("B1", forms.getId(), "path"));
    }
}
