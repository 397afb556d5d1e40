package com.belrazo.binder.annotation.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrazo.binder.core.service.ElementServiceImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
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

/** Page annotation elements (job 32) through PageElementPresenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PageElementPresenterTest {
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

    private static void login(String email) throws InterruptedException {
        final AtomicReference<String> done = new AtomicReference<>();
        new AccountApiImpl().loginWithEmail2(email, "Passw0rd!", null, false, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                done.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                done.set("error " + errorCode);
            }
        });
        assertEquals("ok", await(done));
    }

    @Test
    public void anElementDrawnByAnotherMemberCannotBeModifiedButOnesOwnCan() throws Exception {
        Attachment page = new Attachment();
        page.setObjectId("B1");
        page.setId("P1");

        // Bob draws on the page first.
        login("bob@example.com");
        final AtomicReference<PageElement> bobs = new AtomicReference<>();
        ElementServiceImpl bobsService = new ElementServiceImpl();
        bobsService.attach(page, null);
        bobsService.createElement("<path d=\"M0 0 L10 10\"/>", 1, null, null, new BaseApi.Callback<PageElement>() {
            @Override
            public void onCompleted(PageElement result) {
                bobs.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        String bobsId = await(bobs).getId();

        // Alice opens the page and draws too.
        login("alice@example.com");
        PageElementPresenter presenter = new PageElementPresenter();
        presenter.attachPage(page);
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        await(view.shown);
        presenter.createElement2("local-1", "<rect width=\"5\" height=\"5\"/>", 1, null, null, null);
        String alicesId = await(view.createdId);
        await(view.pushed);

        assertFalse(presenter.canModifyElement(bobsId));
        assertTrue(presenter.canModifyElement(alicesId));
        presenter.cleanup();
    }

    /** The page screen as the presenter sees it: online, remembering what it was told. */
    private static class RecordingView implements ElementView {
        final AtomicReference<List<PageElement>> shown = new AtomicReference<>();
        final AtomicReference<List<PageElement>> pushed = new AtomicReference<>();
        final AtomicReference<String> createdId = new AtomicReference<>();

        @Override
        public void showElements(List<PageElement> elements) {
            shown.set(elements);
        }

        @Override
        public void onElementsCreated(List<PageElement> elements) {
            pushed.set(elements);
        }

        @Override
        public void onElementCreated(String localId, String elementId) {
            createdId.set(elementId);
        }

        @Override
        public boolean isOnline() {
            return true;
        }

        @Override
        public void showPageImage(String path, int rotation, boolean downloaded, boolean fromDownload) {
        }

        @Override
        public void showEmptyPage() {
        }

        @Override
        public void showDownloadPrompt(boolean show) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showComments(List<Comment> comments) {
        }

        @Override
        public void onElementsUpdated(List<PageElement> elements) {
        }

        @Override
        public void onElementsDeleted(List<PageElement> elements) {
        }

        @Override
        public void onSignatureSigned(String signatureId) {
        }

        @Override
        public void onSignatureChanged(PageElement element) {
        }

        @Override
        public void showNetworkError() {
        }

        @Override
        public void showError() {
        }
    }
}
