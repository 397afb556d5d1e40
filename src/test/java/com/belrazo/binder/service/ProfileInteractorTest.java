package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Profile jobs through ProfileInteractorImpl against the stand-in server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInteractorTest extends OnStandInServer {
    /** Each test starts and ends with no user synced, whatever ran before it in this JVM. */
    @Before
    @After
    public void release() {
        ProfileInteractorImpl.getInstance().release();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("the expected state did not show", StandInServer.idleUntil(condition));
    }

    private static <T> T await(AccountApiTest.Outcome<T> outcome) throws Exception {
        return outcome.await().result();
    }

    private static BinderController login(String email, String password) throws Exception {
        StandInServer.logIn(email, password);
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
