/*
 * Turns each ElementService call into one SDK request and reports the answer through a
 * BaseApi.Callback or the page listener. attach must come first: it stores the binder and page ids
 * that newRequest stamps on every request, so calls made before attach carry null ids. subscribe
 * opens one subscription for elements and one for comments, and onListPushed sorts their pushes by
 * operation into listener calls. cleanup closes those subscriptions and drops the listener.
 * Entities built from answers carry only the binder id and their own id.
 */
package com.belrazo.binder.core.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Signature;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ElementService over the client SDK. Every request names the page's binder (object id) and the
 * page (item id); elements and comments are items of the binder in the local store, and the
 * page_elements / page_comments lists carry their ids, with an operation in pushes.
 */
public class ElementServiceImpl implements ElementService {

    private static final String TAG = ElementServiceImpl.class.getSimpleName();

    /**
     * Each name is sent as the "property" of a request and is also the key of the list in answers
     * and pushes.
     */
    private static final String ELEMENTS = "page_elements";
    private static final String COMMENTS = "page_comments";

    private final SdkClient sdk;
    /**
     * binderId and pageId are set by attach, then read by newRequest and item. listener is read on
     * each push.
     */
    private String binderId;
    private String pageId;
    private PageListener listener;
    /**
     * Holds one request id per subscribeList call, so there are two after subscribe. Calling
     * subscribe again without cleanup adds two more.
     */
    private final List<String> subscriptionIds = new ArrayList<>();

    public ElementServiceImpl() {
        // The client is fetched once, when the service is built.
        sdk = SdkProvider.getSdk();
    }

    @Override
    public void attach(Attachment page, PageListener listener) {
        // A null page leaves both ids null.
        this.binderId = page == null ? null : page.getObjectId();
        this.pageId = page == null ? null : page.getId();
        this.listener = listener;
    }

    @Override
    public void subscribe() {
        subscribeList(ELEMENTS);
        subscribeList(COMMENTS);
    }

    @Override
    public void cleanup() {
        // Every subscription is closed and the list is then cleared, so a second cleanup does
        // nothing.
        for (String id : subscriptionIds) {
            sdk.unsubscribe(id);
        }
        subscriptionIds.clear();
        // With the listener gone, onListPushed drops any push that still arrives.
        listener = null;
    }

    @Override
    public void subscribeElements(final BaseApi.Callback<List<PageElement>> callback) {
        // This is a plain RETRIEVE_LIST without the subscribe flag, so the callback is answered
        // once with the current elements.
        Request req = newRequest("RETRIEVE_LIST");
        req.put("property", ELEMENTS);
        Log.d(TAG, "subscribeElements(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    // A missing list turns into an empty list, because toElements accepts null.
                    callback.onCompleted(toElements(response.getData().getList(ELEMENTS)));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void subscribeComments(final BaseApi.Callback<List<Comment>> callback) {
        Request req = newRequest("RETRIEVE_LIST");
        req.put("property", COMMENTS);
        Log.d(TAG, "subscribeComments(), req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    // As with elements, a missing list gives an empty list.
                    callback.onCompleted(toComments(response.getData().getList(COMMENTS)));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createElement(String svgTag, int elementType, List<String> names, List<String> paths,
            BaseApi.Callback<PageElement> callback) {
        Request req = newRequest("CREATE_PAGE_ELEMENT");
        req.put("svg_tag", svgTag);
        req.put("type", elementType);
        putResources(req, names, paths);
        sendCreate(req, callback);
    }

    @Override
    public void createSignatureElement(String svgTag, int elementType, BaseApi.Callback<PageElement> callback) {
        // No resource keys are sent here at all, unlike createElement, which always sends both.
        Request req = newRequest("CREATE_PAGE_ELEMENT");
        req.put("svg_tag", svgTag);
        req.put("type", elementType);
        sendCreate(req, callback);
    }

    @Override
    public void updateElement(final PageElement element, String svgTag, List<String> names, List<String> paths,
            final BaseApi.Callback<PageElement> callback) {
        Request req = newRequest("UPDATE_PAGE_ELEMENT");
        req.put("element_id", element.getId());
        req.put("svg_tag", svgTag);
        putResources(req, names, paths);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    // The callback gets back the same element object that was passed in, not one
                    // built from the answer.
                    callback.onCompleted(element);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateSignatureElement(PageElement element, String svgTag, List<String> names, List<String> paths,
            BaseApi.Callback<Void> callback) {
        Request req = newRequest("UPDATE_PAGE_ELEMENT");
        req.put("element_id", element.getId());
        req.put("svg_tag", svgTag);
        putResources(req, names, paths);
        // The request matches updateElement, but success is reported without a value.
        sendVoid(req, callback);
    }

    @Override
    public void deleteElement(PageElement element, BaseApi.Callback<Void> callback) {
        // A single delete is wrapped in a one-item list, so both delete calls send
        // DELETE_PAGE_ELEMENTS.
        List<PageElement> elements = new ArrayList<>(1);
        elements.add(element);
        deleteElements(elements, callback);
    }

    @Override
    public void deleteElements(List<PageElement> elements, BaseApi.Callback<Void> callback) {
        // The ids keep the list's order. An empty list sends an empty "element_ids".
        List<String> ids = new ArrayList<>();
        for (PageElement element : elements) {
            ids.add(element.getId());
        }
        Request req = newRequest("DELETE_PAGE_ELEMENTS");
        req.put("element_ids", ids);
        sendVoid(req, callback);
    }

    @Override
    public void assignSignatureElement(PageElement element, BaseMember assignee, BaseApi.Callback<Void> callback) {
        Request req = newRequest("ASSIGN_SIGNATURE_ELEMENT");
        req.put("element_id", element.getId());
        // The assignee must not be null, because its user id is read directly. A null signer in
        // signSignatureElement instead sends a null "signer".
        req.put("assignee", assignee.getUserId());
        sendVoid(req, callback);
    }

    @Override
    public void unassignSignatureElement(PageElement element, BaseApi.Callback<Void> callback) {
        Request req = newRequest("UNASSIGN_SIGNATURE_ELEMENT");
        req.put("element_id", element.getId());
        sendVoid(req, callback);
    }

    @Override
    public void signSignatureElement(Signature signature, BaseMember signer, BaseApi.Callback<Void> callback) {
        Request req = newRequest("SIGN_SIGNATURE_ELEMENT");
        req.put("element_id", signature.getId());
        req.put("signer", signer == null ? null : signer.getUserId());
        sendVoid(req, callback);
    }

    @Override
    public void signElement(Signature signature, String svgTag, String name, String path,
            BaseApi.Callback<Void> callback) {
        // signElement and signElementOffline differ only in the "offline" flag passed to sendSign.
        sendSign(signature, svgTag, name, path, false, callback);
    }

    @Override
    public void signElementOffline(Signature signature, String svgTag, String name, String path,
            BaseApi.Callback<Void> callback) {
        sendSign(signature, svgTag, name, path, true, callback);
    }

    private void sendSign(Signature signature, String svgTag, String name, String path, boolean offline,
            BaseApi.Callback<Void> callback) {
        Request req = newRequest("SIGN_PAGE_ELEMENT");
        req.put("element_id", signature.getId());
        req.put("svg_tag", svgTag);
        // The signature's own data goes in the request. The resource name and path may be null and
        // are sent as given.
        req.put("signature_data", signature.getSignatureData());
        req.put("resource_name", name);
        req.put("resource_path", path);
        req.put("offline", offline);
        sendVoid(req, callback);
    }

    /**
     * Subscribes to the page's list; pushes reach the listener by operation. The first answer is
     * not used: subscribeElements and subscribeComments fetch the lists.
     */
    private void subscribeList(final String property) {
        // The id is made here so the listener can be registered under it before the request is
        // sent. The listener is then in place before anything for that id comes back.
        String reqId = UUID.randomUUID().toString();
        sdk.addSubscriptionListener(reqId, new SdkClient.SubscriptionListener() {
            @Override
            public void onResponse(Response response, String requestId) {
            }

            @Override
            public void onUpdate(Response response, String requestId) {
                // The captured property tells onListPushed which list the push belongs to.
                onListPushed(property, response);
            }
        });
        Request req = newRequest("RETRIEVE_LIST");
        // This replaces the random id newRequest made, so the request uses the id the listener is
        // registered under.
        req.setRequestId(reqId);
        req.setSubscribe(true);
        req.put("property", property);
        Log.d(TAG, "subscribe(), req={}", req);
        sdk.send(req);
        // The id is kept so cleanup can unsubscribe it.
        subscriptionIds.add(reqId);
    }

    private void onListPushed(String property, Response response) {
        // Pushes that arrive after cleanup, and failed pushes, are ignored.
        if (listener == null || !response.isSuccess()) {
            return;
        }
        List<DataNode> added = new ArrayList<>();
        List<DataNode> updated = new ArrayList<>();
        List<DataNode> deleted = new ArrayList<>();
        // Entries are sorted by operation, and an unknown or missing operation is dropped. For
        // example, a push of ADD a, DELETE b, UPDATE c calls addElements([a]), then
        // updateElements([c]), then removeElements([b]); the order is always add, update, delete,
        // whatever the order in the push.
        for (DataNode node : response.getData().getList(property)) {
            String operation = node.getString("operation");
            if ("ADD".equals(operation)) {
                added.add(node);
            } else if ("UPDATE".equals(operation)) {
                updated.add(node);
            } else if ("DELETE".equals(operation)) {
                deleted.add(node);
            }
        }
        // Any property other than page_elements is treated as comments. Only these two lists are
        // ever subscribed.
        if (ELEMENTS.equals(property)) {
            // An empty group produces no listener call.
            if (!added.isEmpty()) {
                listener.addElements(toElements(added));
            }
            if (!updated.isEmpty()) {
                listener.updateElements(toElements(updated));
            }
            if (!deleted.isEmpty()) {
                listener.removeElements(toElements(deleted));
            }
        } else {
            if (!added.isEmpty()) {
                listener.onCommentsCreated(toComments(added));
            }
            if (!updated.isEmpty()) {
                listener.onCommentsUpdated(toComments(updated));
            }
            if (!deleted.isEmpty()) {
                listener.onCommentsDeleted(toComments(deleted));
            }
        }
    }

    private void sendCreate(Request req, final BaseApi.Callback<PageElement> callback) {
        Log.d(TAG, "create, req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    // The new element holds only the current binder id and the "element_id" from
                    // the answer.
                    callback.onCompleted(item(new PageElement(), response.getData().getString("element_id")));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    private void sendVoid(Request req, final BaseApi.Callback<Void> callback) {
        Log.d(TAG, "send, req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // A null callback is allowed here and the answer is then ignored. The other
                // handlers call their callback without this check.
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    private Request newRequest(String type) {
        Request req = new Request(type);
        // Every request gets a fresh random id, plus the binder and page from the latest attach.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.setItemId(pageId);
        return req;
    }

    /** names and paths are parallel lists; null lists go out empty. */
    private static void putResources(Request req, List<String> names, List<String> paths) {
        // Both keys are always sent. For example, null names with paths [p] sends resource_names
        // [] and resource_paths [p].
        req.put("resource_names", names == null ? new ArrayList<String>() : names);
        req.put("resource_paths", paths == null ? new ArrayList<String>() : paths);
    }

    private List<PageElement> toElements(List<DataNode> nodes) {
        List<PageElement> elements = new ArrayList<>();
        if (nodes != null) {
            for (DataNode node : nodes) {
                // Only the node's "id" is copied. The entity's other fields stay unset.
                elements.add(item(new PageElement(), node.getString("id")));
            }
        }
        return elements;
    }

    private List<Comment> toComments(List<DataNode> nodes) {
        List<Comment> comments = new ArrayList<>();
        if (nodes != null) {
            for (DataNode node : nodes) {
                comments.add(item(new Comment(), node.getString("id")));
            }
        }
        return comments;
    }

    private <T extends BaseEntity> T item(T entity, String id) {
        // This uses the binder id of the current attach, not one from the answer, so an answer
        // that arrives after a new attach gets the new binder id.
        entity.setObjectId(binderId);
        entity.setId(id);
        return entity;
    }
}
