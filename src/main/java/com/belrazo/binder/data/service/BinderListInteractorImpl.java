/*
 * Turns the server's "user_binders" list into a cache of Binder3 objects keyed by id, and hands
 * out the same cached instances both to a load's callback and to the listener set by init. A load
 * either sends a plain one-shot request or, when subscribing, registers a subscription handler
 * under the request id: its first answer takes the same path as a plain load (onLoaded), and later
 * pushes go to onChanged. The cache, the listener and the subscription id are shared by both
 * paths, and cleanup clears all three.
 */
package com.belrazo.binder.data.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads the user's binders with RETRIEVE_LIST "user_binders" (object: the user); pushes of that
 * list become onBindersAdded/Updated/Deleted. declineBinder leaves a binder (DECLINE_BINDER).
 */
public class BinderListInteractorImpl implements BinderListInteractor {
    private static final String TAG = "BinderListInteractorImpl";

    /**
     * Fetched once, when the object is built; every request here, and every cached binder's object
     * id, uses this SDK's user id.
     */
    private final BinderSdk sdk = SdkProvider.getBinderSdk();
    /**
     * Insertion order is kept, and one instance per id is reused across loads and pushes, so
     * objects a caller holds from an earlier load are the ones the later listener calls report.
     */
    private final Map<String, Binder3> binders = new LinkedHashMap<>();
    private Listener listener;
    /**
     * The request id of the latest subscribing load; null when nothing is subscribed.
     */
    private String subscriptionId;

    @Override
    public void init(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void load(boolean subscribe, final BaseApi.Callback<List<Binder3>> callback) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "user_binders");
        if (subscribe) {
            // Only one subscription is kept: a second subscribing load drops the first before it
            // takes the new request id.
            if (subscriptionId != null) {
                sdk.unsubscribe(subscriptionId);
            }
            subscriptionId = req.getRequestId();
            req.setSubscribe(true);
            // The handler is registered under the same id the request carries, before the request
            // is sent.
            sdk.subscribe(subscriptionId, new BinderSdk.SubscriptionHandler() {
                @Override
                public void onInitialResponse(ResponseStatus status, String requestId) {
                    onLoaded(status, callback);
                }

                @Override
                public void onUpdated(ResponseStatus status, String requestId) {
                    onChanged(status);
                }
            });
            sdk.sendSubscribeRequest(req);
        } else {
            sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
                @Override
                public void onResponse(ResponseStatus status, String requestId) {
                    onLoaded(status, callback);
                }
            });
        }
    }

    /**
     * The user leaves the binder, e.g. declines a ring call's meet.
     */
    public void declineBinder(Binder3 binder, final BaseApi.Callback<Void> callback) {
        Request req = new Request("DECLINE_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        // The user is the object and the binder's id is the item of the request.
        req.setObjectId(sdk.getUserId());
        req.setItemId(binder.getBinderId());
        Log.d(TAG, "declineBinder(), req={}", req);
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                // With no callback the request is still sent; only the answer is dropped.
                if (callback == null) {
                    return;
                }
                if (status.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        if (subscriptionId != null) {
            // After this, cached instances are forgotten, so a later load builds new Binder3
            // objects for the same ids.
            sdk.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        listener = null;
        binders.clear();
    }

    /**
     * Returns the cached binder, or creates and caches one that has only the user's object id and
     * the given id set.
     */
    private Binder3 binderOf(String id) {
        Binder3 binder = binders.get(id);
        if (binder == null) {
            binder = new Binder3();
            binder.setObjectId(sdk.getUserId());
            binder.setId(id);
            binders.put(id, binder);
        }
        return binder;
    }

    private void onLoaded(ResponseStatus status, BaseApi.Callback<List<Binder3>> callback) {
        // A failed load leaves the cache untouched and reports only the error.
        if (!status.isSuccess()) {
            Log.w(TAG, "load failed: {}", status);
            if (callback != null) {
                callback.onError(status.getErrorCode(), status.getErrorMessage());
            }
            return;
        }
        // In the server's order; a missing content or list still completes with an empty list.
        // Binders cached by earlier loads but absent now stay in the cache, and a duplicated id
        // yields the same instance twice.
        List<Binder3> result = new ArrayList<>();
        DataNode content = status.getContent();
        if (content != null && content.getList("user_binders") != null) {
            for (DataNode entry : content.getList("user_binders")) {
                result.add(binderOf(entry.getString("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(result);
        }
    }

    private void onChanged(ResponseStatus status) {
        DataNode content = status.getContent();
        // Failed or empty pushes are dropped without any listener call.
        if (!status.isSuccess() || content == null || content.getList("user_binders") == null) {
            return;
        }
        List<Binder3> added = new ArrayList<>();
        List<Binder3> updated = new ArrayList<>();
        List<Binder3> deleted = new ArrayList<>();
        for (DataNode entry : content.getList("user_binders")) {
            String id = entry.getString("id");
            // Entries are sorted by operation: for [{a, ADD}, {b, DELETE}, {c, MOVE}] the listener
            // hears added [a] and deleted [b], while c, with an unknown operation, is ignored.
            String operation = entry.getString("operation");
            if ("ADD".equals(operation)) {
                added.add(binderOf(id));
            } else if ("UPDATE".equals(operation)) {
                updated.add(binderOf(id));
            } else if ("DELETE".equals(operation)) {
                Binder3 binder = binders.remove(id);
                // An id that was not cached still gets reported, as a placeholder from binderOf;
                // binderOf also caches that placeholder, which the next line removes again so a
                // deleted id does not stay in the cache.
                deleted.add(binder != null ? binder : binderOf(id));
                binders.remove(id);
            }
        }
        // The cache has already been changed even when nobody listens.
        if (listener == null) {
            return;
        }
        // Calls go out in the order added, updated, deleted, each only when its list is non-empty.
        if (!added.isEmpty()) {
            listener.onBindersAdded(added);
        }
        if (!updated.isEmpty()) {
            listener.onBindersUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            listener.onBindersDeleted(deleted);
        }
    }
}
