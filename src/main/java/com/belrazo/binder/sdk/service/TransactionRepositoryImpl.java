/*
 * Serves two lookups and keeps at most one live subscription to the user's transactions; the other
 * three lookups answer at once with error 501. watchTransactions first ends any earlier
 * subscription, registers a handler under a fresh id, then sends a subscribed RETRIEVE_LIST
 * carrying that same id; cleanup ends it. The first reply and each later push are parsed the same
 * way into BinderTransaction items.
 */
package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.TransactionRepository;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The app's TransactionRepository: whom an invitation token names (ANONYMOUS_QUERY_GROUP_BY_TOKEN)
 * and the user's transactions (RETRIEVE_LIST transactions, subscribed).
 */
public class TransactionRepositoryImpl implements TransactionRepository {

    /** Error code given by the lookups the app never asks for. */
    private static final int NOT_SUPPORTED = 501;

    /**
     * Token and callback are handed on unchanged; this class adds nothing to the lookup.
     */
    @Override
    public void retrieveGroupMember(String token, BaseApi.Callback<Attachment2> callback) {
        ProfileInteractorImpl.decodeInvitationToken(token, callback);
    }

    /** Id of the open transactions subscription, or null. */
    private String watchId;

    @Override
    public void cleanup() {
        // With nothing open this does nothing; clearing watchId keeps a repeated call from
        // unsubscribing twice.
        if (watchId != null) {
            SdkProvider.getSdk().unsubscribe(watchId);
            watchId = null;
        }
    }

    @Override
    public void fetchReferences(Folder folder, String keyword, int start, int count,
                                BaseApi.Callback<List<Transaction>> callback) {
        // Answered synchronously, before this method returns.
        callback.onError(NOT_SUPPORTED, "fetchReferences is not supported");
    }

    @Override
    public void getTransactionByCode(String code, BaseApi.Callback<Transaction> callback) {
        callback.onError(NOT_SUPPORTED, "getTransactionByCode is not supported");
    }

    @Override
    public void getTransactionById(String id, BaseApi.Callback<Transaction> callback) {
        callback.onError(NOT_SUPPORTED, "getTransactionById is not supported");
    }

    @Override
    public void watchTransactions(final BaseApi.Callback<Collection<BinderTransaction>> callback) {
        // Ending the previous subscription first is what keeps at most one open.
        cleanup();
        // The same fresh id registers the handler and becomes the request id, tying the replies to
        // this handler.
        watchId = UUID.randomUUID().toString();
        SdkProvider.getSdk().subscribe(watchId, new BinderSdk.SubscriptionHandler() {
            @Override
            public void onInitialResponse(ResponseStatus response, String requestId) {
                // The first reply is handled exactly like a push.
                onUpdated(response, requestId);
            }

            @Override
            public void onUpdated(ResponseStatus response, String requestId) {
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                // [{id, binder_id}]: each transaction is an item of its binder.
                List<BinderTransaction> transactions = new ArrayList<>();
                // Each reply yields the whole list it holds, not a change set: a reply with two
                // entries gives two items, each with its object id from "binder_id" and its id
                // from "id".
                for (DataNode node : response.getContent().getList("transactions")) {
                    BinderTransaction transaction = new BinderTransaction();
                    transaction.setObjectId(node.getString("binder_id"));
                    transaction.setId(node.getString("id"));
                    transactions.add(transaction);
                }
                callback.onCompleted(transactions);
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(watchId);
        req.setObjectId(SdkProvider.getSdk().getUserId());
        req.addDataItem("property", "transactions");
        req.setSubscribe(true);
        SdkProvider.getSdk().sendSubscribeRequest(req);
    }
}
