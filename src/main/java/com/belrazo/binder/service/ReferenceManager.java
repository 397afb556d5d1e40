/*
 * Keeps one binder's transaction references and steps current through two SDK subscriptions, each
 * keyed by a random request id. subscribe stores the binder and listener and opens the steps
 * subscription; fetchMembers opens the references subscription. The first references reply
 * completes the fetchMembers callback, and later pushes reach only the listener. Both reference
 * paths share referencesById, so an id keeps one Document instance until a DELETE push removes it.
 * cleanup, or unsubscribe, closes whichever subscriptions are open.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Tracks one binder's transaction references plus a separate steps subscription, which
 * subscribe(binder, listener) opens. subscribe must run before fetchMembers, which reads binder ids.
 */
public class ReferenceManager implements MemberManager {
    private static final String TAG = "v";
    private BinderObject binder;
    private final BinderSdk binderSdk;
    /**
     * Id of the open references subscription, or null when none is open; fetchMembers replaces it,
     * and cleanup or cancelPendingRequest clears it.
     */
    private String referenceRequestId;
    /**
     * Id of the open steps subscription, set by subscribeSteps and cleared only by cleanup.
     */
    private String stepRequestId;
    /**
     * Reference cache keyed by id. Both the initial reply and ADD pushes fill it, so later UPDATE
     * and DELETE pushes find the same Document; nothing here clears it, so it outlives cleanup.
     */
    private Map<String, Document> referencesById = new HashMap<>();
    /**
     * Set by subscribe; while it is null, pushes are still parsed but no one is notified.
     */
    private MemberListener listener = null;

    /**
     * The first reply goes to handleReferencesResponse with the callback; later pushes go to
     * handleReferencesUpdate and reach only the listener.
     */
    class ReferencesSubscriptionHandler implements BinderSdk.SubscriptionHandler {
        /**
         * Raw-typed holder of the fetchMembers callback; only the initial reply uses it.
         */
        final BaseApi.Callback callback;

        ReferencesSubscriptionHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onUpdated(ResponseStatus response, String payloadType) {
            ReferenceManager.this.handleReferencesUpdate(response);
        }

        @Override
        public void onInitialResponse(ResponseStatus response, String correlationId) {
            ReferenceManager.this.handleReferencesResponse(response, this.callback);
        }
    }

    public ReferenceManager() {
        // The SDK is fetched once here and kept for every later subscribe and unsubscribe call.
        this.binderSdk = SdkProvider.getBinderSdk();
    }

    @Override
    public void fetchMembers(BaseApi.Callback<List<Document>> callback) {
        // Closes any earlier references subscription first, so at most one references subscription
        // id is held at a time.
        cancelPendingRequest();
        Request req = new Request("RETRIEVE_LIST");
        this.referenceRequestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before the request goes out, so a reply to
        // that id already has a handler.
        this.binderSdk.subscribe(this.referenceRequestId, new ReferencesSubscriptionHandler(callback));
        req.setRequestId(this.referenceRequestId);
        // binder stays null until subscribe has run; before that, this line throws
        // NullPointerException.
        req.setObjectId(this.binder.getObjectId());
        req.setItemId(this.binder.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "transaction_references");
        Log.d(TAG, "subscribeReferences(), req={}", req);
        this.binderSdk.sendSubscribeRequest(req);
    }

    @Override
    public void cleanup() {
        // Each id is cleared after unsubscribing, so a second call, or a call with nothing open,
        // makes no SDK calls; the cache and the listener are left as they are.
        if (!StringUtils.isEmpty(this.stepRequestId)) {
            this.binderSdk.unsubscribe(this.stepRequestId);
            this.stepRequestId = null;
        }
        if (!StringUtils.isEmpty(this.referenceRequestId)) {
            this.binderSdk.unsubscribe(this.referenceRequestId);
            this.referenceRequestId = null;
        }
    }

    /**
     * Closes both subscriptions, as cleanup does.
     */
    @Override
    public void unsubscribe() {
        cleanup();
    }

    /**
     * Opens the steps subscription under a fresh id. The request matches fetchMembers but asks for
     * the steps property and takes no callback; StepsSubscriptionHandler drops its first reply.
     */
    private void subscribeSteps() {
        String uuid = UUID.randomUUID().toString();
        this.stepRequestId = uuid;
        this.binderSdk.subscribe(uuid, new StepsSubscriptionHandler());
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(this.stepRequestId);
        req.setItemId(this.binder.getId());
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "steps");
        this.binderSdk.sendSubscribeRequest(req);
    }

    /**
     * Only pushes after the first reply are acted on; the initial steps list is discarded.
     */
    class StepsSubscriptionHandler implements BinderSdk.SubscriptionHandler {
        StepsSubscriptionHandler() {
        }

        @Override
        public void onUpdated(ResponseStatus response, String payloadType) {
            ReferenceManager.this.handleStepsUpdate(response);
        }

        @Override
        public void onInitialResponse(ResponseStatus response, String payloadType) {
        }
    }

    /**
     * Sorts a steps push into per-operation lists and reports them in the order added, updated,
     * removed, skipping any empty list. A non-success response, missing content or a missing steps
     * list leads to no listener call. Entries whose operation is not ADD, UPDATE or DELETE are
     * dropped. For example, entries s1 ADD and s2 DELETE give onFilesAdded([s1]), then
     * onFilesRemoved([s2]), and no onFilesUpdated call.
     */
    private void handleStepsUpdate(ResponseStatus response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }
        if (response.getType() == ResponseStatus.Type.SUCCESS) {
            List<BinderObject.Step> updatedSteps = new ArrayList<>();
            List<BinderObject.Step> addedSteps = new ArrayList<>();
            List<BinderObject.Step> deletedSteps = new ArrayList<>();
            DataNode data = response.getContent();
            if (data != null) {
                List<DataNode> steps = data.getList("steps");
                if (steps != null) {
                    for (DataNode entry : steps) {
                        String stepId = entry.getString("id");
                        // Each entry gets a fresh Step built from the binder's object id and the
                        // step id. Steps, unlike references, are not cached, so an UPDATE or
                        // DELETE for an unseen id is still reported.
                        BinderObject.Step step = new BinderObject.Step(this.binder.getObjectId(), stepId);
                        String operation = entry.getString("operation");
                        if ("ADD".equals(operation)) {
                            addedSteps.add(step);
                        } else if ("UPDATE".equals(operation)) {
                            updatedSteps.add(step);
                        } else if ("DELETE".equals(operation)) {
                            deletedSteps.add(step);
                        }
                    }
                }
            }
            if (this.listener != null) {
                if (!addedSteps.isEmpty()) {
                    this.listener.onFilesAdded(addedSteps);
                }
                if (!updatedSteps.isEmpty()) {
                    this.listener.onFilesUpdated(updatedSteps);
                }
                if (!deletedSteps.isEmpty()) {
                    this.listener.onFilesRemoved(deletedSteps);
                }
            }
        }
    }

    @Override
    public void subscribe(BinderObject binder, MemberListener listener) {
        this.binder = binder;
        this.listener = listener;
        subscribeSteps();
    }

    /**
     * Builds the list for the fetchMembers callback from the first references reply. A null
     * response is only logged and the callback is not called. A non-success response goes to
     * onError, and a success with no content or no list completes with an empty list.
     */
    private void handleReferencesResponse(ResponseStatus response, BaseApi.Callback<List<Document>> callback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }
        if (response.getType() == ResponseStatus.Type.SUCCESS) {
            List<Document> references = new ArrayList<>();
            DataNode data = response.getContent();
            if (data != null) {
                List<DataNode> referenceEntries = data.getList("transaction_references");
                if (referenceEntries != null) {
                    for (DataNode entry : referenceEntries) {
                        String referenceId = entry.getString("id");
                        // Reusing the cached Document keeps one instance per id across this reply
                        // and later pushes.
                        Document reference = this.referencesById.get(referenceId);
                        if (reference == null) {
                            reference = new Document();
                            reference.setId(referenceId);
                            reference.setObjectId(this.binder.getObjectId());
                            this.referencesById.put(referenceId, reference);
                        }
                        // Only references that point to at least one entity are reported.
                        List<BinderEntity> attachments = reference.getEntities();
                        if (attachments != null && !attachments.isEmpty()) {
                            references.add(reference);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(references);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    /**
     * Sorts a references push by operation. ADD reuses or creates and caches the Document, UPDATE
     * reports only ids already cached, and DELETE drops the id from the cache and reports it only
     * if it was there. For example, with only r1 cached, entries r1 UPDATE, r2 UPDATE and r1
     * DELETE report r1 as updated and r1 as removed; r2 is dropped.
     */
    private void handleReferencesUpdate(ResponseStatus response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }
        if (response.getType() == ResponseStatus.Type.SUCCESS) {
            List<Document> addedReferences = new ArrayList<>();
            List<Document> updatedReferences = new ArrayList<>();
            List<Document> removedReferences = new ArrayList<>();
            DataNode data = response.getContent();
            if (data != null) {
                List<DataNode> referenceEntries = data.getList("transaction_references");
                if (referenceEntries != null) {
                    for (DataNode entry : referenceEntries) {
                        String referenceId = entry.getString("id");
                        String operation = entry.getString("operation");
                        if ("ADD".equals(operation)) {
                            Document reference = this.referencesById.get(referenceId);
                            if (reference == null) {
                                reference = new Document();
                                reference.setId(referenceId);
                                reference.setObjectId(this.binder.getObjectId());
                                this.referencesById.put(referenceId, reference);
                            }
                            addedReferences.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            Document reference2 = this.referencesById.get(referenceId);
                            if (reference2 != null) {
                                updatedReferences.add(reference2);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Document reference3 = this.referencesById.remove(referenceId);
                            if (reference3 != null) {
                                removedReferences.add(reference3);
                            }
                        }
                    }
                }
            }
            // Listener calls run in the order added, updated, removed, and only for non-empty
            // lists.
            if (this.listener != null) {
                if (!addedReferences.isEmpty()) {
                    this.listener.onMembersAdded(addedReferences);
                }
                if (!updatedReferences.isEmpty()) {
                    this.listener.onMembersUpdated(updatedReferences);
                }
                if (!removedReferences.isEmpty()) {
                    this.listener.onMembersRemoved(removedReferences);
                }
            }
        }
    }

    private void cancelPendingRequest() {
        // Closes only the references subscription; the steps subscription stays open.
        if (!StringUtils.isEmpty(this.referenceRequestId)) {
            this.binderSdk.unsubscribe(this.referenceRequestId);
            this.referenceRequestId = null;
        }
    }
}
