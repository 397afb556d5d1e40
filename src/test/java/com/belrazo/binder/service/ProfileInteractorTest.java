package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.stubserver.State;
import com.belrazo.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.After;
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Profile jobs through ProfileInteractorImpl against the stand-in server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInteractorTest {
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

    @After
    public void release() {
        ProfileInteractorImpl.getInstance().release();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the expected state did not show", condition.call());
    }

    private static <T> T await(AccountApiTest.Outcome<T> outcome) throws Exception {
        return outcome.await().result();
    }

    private static BinderController login(String email, String password) throws Exception {
        AccountApiTest.Outcome<Void> login = new AccountApiTest.Outcome<>();
        new AccountApiImpl().loginWithEmail2(email, password, null, false, login);
        await(login);
        return ProfileInteractorImpl.getInstance();
    }

    @Test
    public void currentUserIsSyncedWithItsRole() throws Exception {
        final BinderController profile = login("bob@example.com", "Passw0rd!");

        waitFor(() -> profile.getPermissions().isClient());
        OrgUser me = profile.getCurrentUser();
        assertEquals("U2", me.getUserId());
        assertEquals("Bob Baker", me.getName());
        assertEquals("O1", profile.getOrgId());
        assertEquals("Stand-in Org", profile.getTitle());
    }

    @Test
    public void editedNamesReachTheCurrentUserAndItsListeners() throws Exception {
        BinderController profile = login("alice@example.com", "Passw0rd!");
        final AtomicReference<String> heard = new AtomicReference<>();
        profile.addListener(new BinderController.SyncListener() {
            public void onClosed() { }
            public void onItemAdded(Binder2 binder) { }
            public void onReady() { }
            public void onRefresh() { }
            public void onSyncError() { }
            public void onSyncFinished() { }
            public void onSyncStarted() {
                heard.set(ProfileInteractorImpl.getInstance().getCurrentUser().getName());
            }
        });

        AccountApiTest.Outcome<Void> edited = new AccountApiTest.Outcome<>();
        profile.createItem("Alicia", "Archer", "Lead advisor", null, null, edited);
        await(edited);

        waitFor(() -> heard.get() != null);
        assertEquals("Alicia Archer", heard.get());
        assertEquals("Lead advisor", profile.getCurrentUser().getTitle());
    }

    @Test
    public void onlyTheNewPasswordVerifiesAfterAChange() throws Exception {
        AccountApiTest.Outcome<Void> registered = new AccountApiTest.Outcome<>();
        new AccountApiImpl().registerWithInvitationToken2("erin@example.com", "Old-pass1", null, "Erin", "Eng", "UTC", registered);
        await(registered);
        BinderController profile = login("erin@example.com", "Old-pass1");

        AccountApiTest.Outcome<Void> changed = new AccountApiTest.Outcome<>();
        profile.changePassword("Old-pass1", "New-pass2", changed);
        await(changed);

        AccountApiTest.Outcome<Void> oldOne = new AccountApiTest.Outcome<>();
        profile.verifyPassword("Old-pass1", oldOne);
        assertEquals(Integer.valueOf(400), oldOne.await().errorCode());
        AccountApiTest.Outcome<Void> newOne = new AccountApiTest.Outcome<>();
        profile.verifyPassword("New-pass2", newOne);
        await(newOne);
    }

    @Test
    public void tagsAreListedAddedAndUpdated() throws Exception {
        final BinderController profile = login("alice@example.com", "Passw0rd!");
        waitFor(() -> !profile.getTags().isEmpty());
        assertEquals("advisors", profile.getTags().get(0).getValue());

        final AtomicReference<Tag> added = new AtomicReference<>();
        final AtomicReference<Tag> updated = new AtomicReference<>();
        profile.addTagListener(new BinderController.TagListener() {
            public void onTagAdded(Tag tag) {
                added.set(tag);
            }

            public void onTagRemoved(Tag tag) { }

            public void onTagUpdated(Tag tag) {
                updated.set(tag);
            }
        });
        // deleteTag sends USER_CREATE_TAG: it adds a tag.
        profile.deleteTag("floor", "3", null);
        waitFor(() -> added.get() != null);
        assertEquals("floor", added.get().getKey());
        assertEquals("3", added.get().getValue());

        profile.updateTag(added.get(), "4", null);
        waitFor(() -> updated.get() != null);
        assertEquals("4", updated.get().getValue());
        assertFalse(profile.getTags().size() < 2);
    }
}
