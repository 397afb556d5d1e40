package com.belrazo.binder.sdk.service;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.TransactionRepository;

import java.util.Collection;
import java.util.List;

/**
 * The app's TransactionRepository. Only retrieveGroupMember has callers in the app: it asks the
 * server whom an invitation token names (ANONYMOUS_QUERY_GROUP_BY_TOKEN).
 */
public class TransactionRepositoryImpl implements TransactionRepository {

    /** Error code given by the lookups the app never asks for. */
    private static final int NOT_SUPPORTED = 501;

    @Override
    public void retrieveGroupMember(String token, BaseApi.Callback<Attachment2> callback) {
        ProfileInteractorImpl.decodeInvitationToken(token, callback);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void fetchReferences(Folder folder, String keyword, int start, int count,
                                BaseApi.Callback<List<Transaction>> callback) {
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
    public void watchTransactions(BaseApi.Callback<Collection<Member>> callback) {
        callback.onError(NOT_SUPPORTED, "watchTransactions is not supported");
    }
}
