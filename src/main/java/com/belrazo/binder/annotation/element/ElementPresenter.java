/*
 * Declares what a page screen's presenter offers: life-cycle hooks, three ways to bring the page
 * to the view, and element creation, change and deletion whose outcome arrives later through
 * BaseApi callbacks rather than as return values.
 */
package com.belrazo.binder.annotation.element;

import android.content.Context;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/**
 * Presenter of one page's annotation elements: attachPage first, then attachView.
 */
public interface ElementPresenter {

    void attachPage(Attachment page);

    void setContext(Context context);

    void attachView(ElementView view);

    void detachView();

    void cleanup();

    void onResume();

    void onPause();

    void showPage();

    void loadPage();

    void downloadPage();

    void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
            BaseApi.Callback<Void> callback);

    void updateElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
            BaseApi.Callback<Void> callback);

    void deleteElement(String id, int elementType, BaseApi.Callback<Void> callback);

    /**
     * The path comes back through the callback, not as a return value.
     */
    void fetchResourcePath(String id, String url, BaseApi.Callback<String> callback);

    /**
     * The one member that answers at once, with its boolean result.
     */
    boolean canModifyElement(String elementId);
}
