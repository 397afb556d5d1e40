/*
 * Declares the calls a page view uses to create, update and delete a binder page's annotation and
 * to upload an image, each reporting its outcome through a BaseApi.Callback, plus a direct check
 * of whether a path is cached.
 */
package com.belrazo.binder.ui.annotation.pageview.listener;

import com.belrazo.binder.service.BaseApi;

import java.util.List;

public interface AnnotationApi
{
    void createAnnotation(String binderId, String pageId, int pageNo, List<String> binderUrls, List<String> attachmentUrls, BaseApi.Callback<Void> callback);

    /**
     * Deletion names the annotation by binder and page number only, without the page id the other
     * calls take.
     */
    void deleteAnnotation(String binderId, int pageNo, BaseApi.Callback<Void> callback);

    void updateAnnotation(String binderId, String pageId, int pageNo, List<String> binderUrls, List<String> attachmentUrls, BaseApi.Callback<Void> callback);

    void uploadImage(final String binderId, String localPath, final BaseApi.Callback<String> callback);

    boolean isCached(final String cachePath);
}
