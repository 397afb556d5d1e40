/*
 * Manages the current user's relations through the SDK in two ways. One is a subscribed relations
 * list kept in relationsById. The other is a set of one-shot requests that create, confirm or
 * socially connect relations and resend verification or invitations. subscribe must run first,
 * because it supplies the SDK that every request uses and the listener for pushes. fetchAll's
 * first reply merges into the cache and completes with the cache's values; later pushes add,
 * update or remove cached entries and notify the listener. Each one-shot request gets a fresh
 * random id and a handler that maps success content to the result and failure to onError.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public final class RelationManager implements ItemStore {
    private static final String TAG = "u1";
    /**
     * Set only by subscribe; every request reads the user id from it and is sent through it.
     */
    private BinderSdk binderSdk;
    /**
     * May be null; pushes are then applied to the cache but reported to no one.
     */
    private ItemStore.ItemListener listener;
    /**
     * Id of the open relations subscription, or null; fetchAll and cleanup close the previous one
     * first, so at most one is held.
     */
    private String pendingRequestId = null;
    /**
     * Relation cache keyed by id. fetchAll hands out its values() view, so a collection a caller
     * received keeps changing as pushes add or remove entries.
     */
    private final Map<String, Relation> relationsById = new HashMap<>();

    /**
     * Completes with a null result without reading any content; on failure it passes the server's
     * code and message to onError.
     */
    class EmailVerificationHandler implements BinderSdk.ResponseHandler {
        final BaseApi.Callback callback;

        EmailVerificationHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(ResponseStatus response, String correlationId) {
            if (response.isSuccess()) {
                BaseApi.Callback callback = this.callback;
                if (callback != null) {
                    callback.onCompleted(null);
                    return;
                }
                return;
            }
            BaseApi.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    class RelationsSubscriptionHandler implements BinderSdk.SubscriptionHandler {
        final BaseApi.Callback callback;

        RelationsSubscriptionHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onUpdated(ResponseStatus response, String correlationId) {
            RelationManager.this.handleRelationsUpdate(response);
        }

        @Override
        public void onInitialResponse(ResponseStatus response, String correlationId) {
            RelationManager.this.handleRelationsResponse(response, this.callback);
        }
    }

    @Override
    public void requestEmailVerification(String client_user_id, BaseApi.Callback<Void> callback) {
        Request req = new Request("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderSdk.getUserId());
        req.addDataItem("client_user_id", client_user_id);
        Log.d(TAG, "requestEmailVerification(), req={}", req);
        this.binderSdk.sendRequest(req, new EmailVerificationHandler(callback));
    }

    @Override
    public void cleanup() {
        cancelPendingRequest();
        this.relationsById.clear();
    }

    @Override
    public void subscribe(BinderSdk binderSdk, ItemStore.ItemListener listener) {
        this.binderSdk = binderSdk;
        this.listener = listener;
    }

    private void cancelPendingRequest() {
        if (!StringUtils.isEmpty(this.pendingRequestId)) {
            // The id is cleared after unsubscribing, so a repeated call makes no SDK call.
            this.binderSdk.unsubscribe(this.pendingRequestId);
            this.pendingRequestId = null;
        }
    }

    @Override
    public void fetchAll(BaseApi.Callback<Collection<Relation>> callback) {
        if (this.binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        cancelPendingRequest();
        Request req = new Request("RETRIEVE_LIST");
        this.pendingRequestId = UUID.randomUUID().toString();
        // The first response delivers the full list, later ones carry the changes.
        this.binderSdk.subscribe(this.pendingRequestId, new RelationsSubscriptionHandler(callback));
        req.setRequestId(this.pendingRequestId);
        req.setObjectId(this.binderSdk.getUserId());
        req.addDataItem("property", "relations");
        req.setSubscribe(true);
        this.binderSdk.sendSubscribeRequest(req);
    }

    @Override
    public void create(String firstName, String lastName, String email, String uniqueId, String phoneNumber, BaseApi.Callback<Relation> callback) {
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("email cannot be empty!");
        }
        Log.i(TAG, "createRelation: ");
        Request req = new Request("CREATE_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderSdk.getUserId());
        if (!TextUtils.isEmpty(firstName)) {
            req.addDataItem("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.addDataItem("last_name", lastName);
        }
        req.addDataItem("email", email);
        if (!TextUtils.isEmpty(uniqueId)) {
            req.addDataItem("unique_id", uniqueId);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.addDataItem("phone_number", phoneNumber);
        }
        // create and confirmRelation both set this argument on every request.
        req.addArgument("supress_invite_feed", true);
        this.binderSdk.sendRequest(req, new CreateRelationHandler(callback));
    }

    /**
     * On success with content, it builds the Relation from the current user id and relation_id. On
     * success without content, it completes with null rather than an error.
     */
    class CreateRelationHandler implements BinderSdk.ResponseHandler {
        final BaseApi.Callback callback;

        CreateRelationHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(ResponseStatus response, String correlationId) {
            Relation relation;
            if (response.isSuccess()) {
                DataNode content = response.getContent();
                if (content != null) {
                    String relationId = content.getString("relation_id");
                    relation = new Relation(RelationManager.this.binderSdk.getUserId(), relationId);
                } else {
                    relation = null;
                }
                BaseApi.Callback callback = this.callback;
                if (callback != null) {
                    callback.onCompleted(relation);
                    return;
                }
                return;
            }
            BaseApi.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    @Override
    public void confirmRelation(Relation relation, boolean resendEmail,
            BaseApi.Callback<String> callback) {
        if (relation == null) {
            throw new IllegalArgumentException("relation cannot be empty!");
        }
        Request req = new Request("CONFIRM_RELATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderSdk.getUserId());
        req.addDataItem("relation_id", relation.getId());
        req.addArgument("supress_invite_feed", true);
        if (resendEmail) {
            req.addDataItem("resend_email", Boolean.TRUE);
        }
        Log.d(TAG, "createBelrazoChannel, req={}", req);
        this.binderSdk.sendRequest(req, new ConfirmRelationHandler(callback));
    }

    class ConfirmRelationHandler implements BinderSdk.ResponseHandler {
        final BaseApi.Callback callback;

        ConfirmRelationHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(ResponseStatus response, String correlationId) {
            String bid;
            if (response.isSuccess()) {
                bid = null;
                DataNode data = response.getContent();
                if (data != null) {
                    bid = data.getString("board_id");
                }
                BaseApi.Callback callback = this.callback;
                if (callback != null) {
                    callback.onCompleted(bid);
                    return;
                }
                return;
            }
            BaseApi.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Sends a new social connection with no resend flag. The parameter order here differs from
     * sendSocialConnectionRequest, which takes email, phone number, type, names, then user id.
     */
    public void createSocialConnection(String email, String firstName, String lastName, String phoneNumber, String userId, int type, BaseApi.Callback<String> callback) {
        sendSocialConnectionRequest(email, phoneNumber, type, firstName, lastName, userId, null, callback);
    }

    /**
     * Sends the resend flag set to true and no names. The callback is wrapped so the reply's board
     * id is dropped and the caller receives null; a null callback stays null, so
     * SocialConnectionHandler reports to no one.
     */
    public void resendSocialInvitation(String userId, String email, String phoneNumber, int type, final BaseApi.Callback<Void> callback) {
        BaseApi.Callback<String> callback2 = null;
        if (callback != null) {
            callback2 = new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            };
        }
        sendSocialConnectionRequest(email, phoneNumber, type, null, null, userId, Boolean.TRUE, callback2);
    }

    @Override
    public void createRelationViaQrToken(String qrToken,
            BaseApi.Callback<Map.Entry<String, Relation>> callback) {
        Request req = new Request("CREATE_RELATION_VIA_QR_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderSdk.getUserId());
        req.addDataItem("qr_token", qrToken);
        Log.d(TAG, "createRelation, req={}", req);
        this.binderSdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String payloadType) {
                BaseApi.Callback callback2 = callback;
                if (callback2 == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    Log.d(TAG, "createRelation failed, error response[{}] received", response);
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                DataNode data = response.getContent();
                if (data == null) {
                    Log.d(TAG, "createRelation failed, no data field in response[{}]", response);
                    callback.onError(-1, "no relation nor board found");
                    return;
                }
                String relationId = data.getString("relation_id");
                String bid = data.getString("board_id");
                if (TextUtils.isEmpty(relationId) || TextUtils.isEmpty(bid)) {
                    Log.d(TAG, "createRelation failed, no relation or board in response[{}]", response);
                    callback.onError(-1, "no relation or board found");
                    return;
                }
                Relation relation = new Relation(RelationManager.this.binderSdk.getUserId(), relationId);
                callback.onCompleted(new AbstractMap.SimpleEntry<>(bid, relation));
            }
        });
    }

    /**
     * Shared by createSocialConnection and resendSocialInvitation. type and email are always sent,
     * email even when empty or null. Phone number, names and user id are sent only when non-empty,
     * and the resend flag only when non-null. The phone number goes out under phone_num here, not
     * phone_number as in create.
     */
    private void sendSocialConnectionRequest(String email, String phoneNumber, int type, String firstName, String lastName, String userId, Boolean resendCode, BaseApi.Callback<String> callback) {
        Request req = new Request("CREATE_SOCIAL_CONNECTION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderSdk.getUserId());
        req.addDataItem("type", Integer.valueOf(type));
        req.addDataItem("email", email);
        if (!TextUtils.isEmpty(phoneNumber)) {
            req.addDataItem("phone_num", phoneNumber);
        }
        if (!TextUtils.isEmpty(firstName)) {
            req.addDataItem("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            req.addDataItem("last_name", lastName);
        }
        if (!TextUtils.isEmpty(userId)) {
            req.addDataItem("user_id", userId);
        }
        if (resendCode != null) {
            req.addDataItem("resend_invitation_code", resendCode);
        }
        Log.d(TAG, "createSocialChannel, req={}", req);
        this.binderSdk.sendRequest(req, new SocialConnectionHandler(callback));
    }

    /**
     * Has the same result shape as ConfirmRelationHandler: board_id on success, null when there is
     * no content, and onError on failure.
     */
    class SocialConnectionHandler implements BinderSdk.ResponseHandler {
        final BaseApi.Callback callback;

        SocialConnectionHandler(BaseApi.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(ResponseStatus response, String correlationId) {
            String bid;
            if (response.isSuccess()) {
                bid = null;
                DataNode data = response.getContent();
                if (data != null) {
                    bid = data.getString("board_id");
                }
                BaseApi.Callback callback = this.callback;
                if (callback != null) {
                    callback.onCompleted(bid);
                    return;
                }
                return;
            }
            BaseApi.Callback callback2 = this.callback;
            if (callback2 != null) {
                callback2.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Applies a relations push to the cache and notifies the listener in the order added, updated,
     * removed. Non-success responses are ignored, and missing content or a missing list is only
     * logged. ADD reuses or creates a Relation, UPDATE reports only cached ids, and DELETE removes
     * the id and reports it only if it was cached. Result lists are created on first use, so a
     * push of only unknown UPDATEs calls no listener method. For example, with a cached, entries b
     * ADD, a DELETE and c DELETE give onAdded([b]), then onRemoved([a]).
     */
    private void handleRelationsUpdate(ResponseStatus response) {
        if (response.isSuccess()) {
            DataNode content = response.getContent();
            if (content == null) {
                Log.w(TAG, "handleRelationsUpdated: no response content!");
                return;
            }
            List<DataNode> relations = content.getList("relations");
            if (relations == null) {
                Log.w(TAG, "handleRelationsUpdated: no relations data!");
                return;
            }
            List<Relation> addedRelations = null;
            List<Relation> updatedRelations = null;
            List<Relation> removedRelations = null;
            for (DataNode entry : relations) {
                String operation = entry.getString("operation");
                String relationId = entry.getString("id");
                if ("ADD".equals(operation)) {
                    Relation relation = this.relationsById.get(relationId);
                    if (relation == null) {
                        relation = new Relation(this.binderSdk.getUserId(), relationId);
                        this.relationsById.put(relationId, relation);
                    }
                    if (addedRelations == null) {
                        addedRelations = new ArrayList<>();
                    }
                    addedRelations.add(relation);
                } else if ("UPDATE".equals(operation)) {
                    Relation relation2 = this.relationsById.get(relationId);
                    if (relation2 != null) {
                        if (updatedRelations == null) {
                            updatedRelations = new ArrayList<>();
                        }
                        updatedRelations.add(relation2);
                    }
                } else if ("DELETE".equals(operation)) {
                    Relation r = this.relationsById.remove(relationId);
                    if (r != null) {
                        if (removedRelations == null) {
                            removedRelations = new ArrayList<>();
                        }
                        removedRelations.add(r);
                    }
                }
            }
            if (this.listener != null) {
                if (addedRelations != null && !addedRelations.isEmpty()) {
                    this.listener.onAdded(addedRelations);
                }
                if (updatedRelations != null && !updatedRelations.isEmpty()) {
                    this.listener.onUpdated(updatedRelations);
                }
                if (removedRelations != null && !removedRelations.isEmpty()) {
                    this.listener.onRemoved(removedRelations);
                }
            }
        }
    }

    private void handleRelationsResponse(ResponseStatus response, BaseApi.Callback<Collection<Relation>> callback) {
        // A success completes with the merged cache values; any other type goes to onError.
        if (response.getType() == ResponseStatus.Type.SUCCESS) {
            Log.d(TAG, "handleRelationsResponse: {}", response);
            Collection<Relation> relations = collectRelations(response.getContent());
            if (callback != null) {
                callback.onCompleted(relations);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    /**
     * Merges the reply into relationsById without removing anything, then returns the values view
     * of the whole cache, so relations kept from earlier replies are included. With a cached and a
     * reply listing b, the result holds a and b. With null data or no list, the result is just the
     * current cache, which is empty after cleanup.
     */
    private Collection<Relation> collectRelations(DataNode data) {
        if (data != null) {
            List<DataNode> relations = data.getList("relations");
            for (DataNode entry : relations != null ? relations : new ArrayList<DataNode>()) {
                String relationId = entry.getString("id");
                Relation relation = this.relationsById.get(relationId);
                if (relation == null) {
                    relation = new Relation(this.binderSdk.getUserId(), relationId);
                    this.relationsById.put(relationId, relation);
                }
            }
        }
        return this.relationsById.values();
    }
}
