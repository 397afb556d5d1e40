package com.belrazo.binder.core.service;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.binder.service.BaseApi;

import java.util.List;

/**
 * The annotation elements and comments of one page: attach to the page, subscribe to its changes,
 * and create, update, delete, assign and sign elements.
 */
public interface ElementService {

    /**
     * Hears of the page's elements and comments as the server changes them.
     */
    interface PageListener {
        void addElements(List<PageElement> elements);

        void updateElements(List<PageElement> elements);

        void removeElements(List<PageElement> elements);

        void onCommentsCreated(List<Comment> comments);

        void onCommentsUpdated(List<Comment> comments);

        void onCommentsDeleted(List<Comment> comments);
    }

    void attach(Attachment page, PageListener listener);

    /**
     * Starts the pushes of element and comment changes to the listener.
     */
    void subscribe();

    void cleanup();

    void subscribeElements(BaseApi.Callback<List<PageElement>> callback);

    void subscribeComments(BaseApi.Callback<List<Comment>> callback);

    void createElement(String svgTag, int elementType, List<String> names, List<String> paths,
            BaseApi.Callback<PageElement> callback);

    void createSignatureElement(String svgTag, int elementType, BaseApi.Callback<PageElement> callback);

    void updateElement(PageElement element, String svgTag, List<String> names, List<String> paths,
            BaseApi.Callback<PageElement> callback);

    void updateSignatureElement(PageElement element, String svgTag, List<String> names, List<String> paths,
            BaseApi.Callback<Void> callback);

    void deleteElement(PageElement element, BaseApi.Callback<Void> callback);

    void deleteElements(List<PageElement> elements, BaseApi.Callback<Void> callback);

    void assignSignatureElement(PageElement element, BaseMember assignee, BaseApi.Callback<Void> callback);

    void unassignSignatureElement(PageElement element, BaseApi.Callback<Void> callback);

    /**
     * Marks the signature as being signed by the signer.
     */
    void signSignatureElement(Signature signature, BaseMember signer, BaseApi.Callback<Void> callback);

    /**
     * Signs digitally with the signature's data; name and path name the resource of the signed
     * drawing, either may be null.
     */
    void signElement(Signature signature, String svgTag, String name, String path, BaseApi.Callback<Void> callback);

    /**
     * Signs offline (in person) with the signature's data; as signElement otherwise.
     */
    void signElementOffline(Signature signature, String svgTag, String name, String path,
            BaseApi.Callback<Void> callback);
}
