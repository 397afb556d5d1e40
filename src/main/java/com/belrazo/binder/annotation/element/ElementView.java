package com.belrazo.binder.annotation.element;

import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;

import java.util.List;

/**
 * The screen that shows one page with its annotation elements and comments.
 */
public interface ElementView {

    void showPageImage(String path, int rotation, boolean downloaded, boolean fromDownload);

    void showEmptyPage();

    void showDownloadPrompt(boolean show);

    void showProgress();

    void hideProgress();

    void showComments(List<Comment> comments);

    void showElements(List<PageElement> elements);

    void onElementsCreated(List<PageElement> elements);

    void onElementsUpdated(List<PageElement> elements);

    void onElementsDeleted(List<PageElement> elements);

    /**
     * Pairs the caller's own element id with the id the service gave the new element.
     */
    void onElementCreated(String localId, String elementId);

    void onSignatureSigned(String signatureId);

    void onSignatureChanged(PageElement element);

    void showNetworkError();

    void showError();

    boolean isOnline();
}
