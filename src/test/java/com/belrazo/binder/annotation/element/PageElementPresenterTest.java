package com.belrazo.binder.annotation.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.service.ElementServiceImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Page annotation elements (job 32) through PageElementPresenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PageElementPresenterTest extends OnStandInServer {
    @Test
    public void anElementDrawnByAnotherMemberCannotBeModifiedButOnesOwnCan() throws Exception {
        Attachment page = new Attachment();
        page.setObjectId("B1");
        page.setId("P1");

        // Bob draws on the page first.
        StandInServer.logIn("bob@example.com", "Passw0rd!");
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
        String bobsId = StandInServer.awaitSet(bobs).getId();

        // Alice opens the page and draws too.
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        PageElementPresenter presenter = new PageElementPresenter();
        presenter.attachPage(page);
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        StandInServer.awaitSet(view.shown);
        presenter.createElement2("local-1", "<rect width=\"5\" height=\"5\"/>", 1, null, null, null);
        String alicesId = StandInServer.awaitSet(view.createdId);
        StandInServer.awaitSet(view.pushed);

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
