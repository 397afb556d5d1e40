/*
 * Declares transaction operations: a keyword-filtered, start-and-count fetch of references in a
 * folder, lookup by code or by id, a watched list, and resolving a group member from a token.
 * Results arrive through BaseApi callbacks.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Transaction;

import java.util.Collection;
import java.util.List;

public interface TransactionRepository extends BaseApi {

    /**
     * Listener for added, deleted and updated members; none of the methods declared here takes
     * one.
     */
    interface ItemListener {
        void onItemsAdded(Collection<Member> collection);

        void onItemsDeleted(Collection<Member> collection);

        void onItemsUpdated(Collection<Member> collection);
    }

    void cleanup();

    void fetchReferences(Folder folder, String keyword, int start, int count, BaseApi.Callback<List<Transaction>> callback);

    void getTransactionByCode(String code, BaseApi.Callback<Transaction> callback);

    void getTransactionById(String id, BaseApi.Callback<Transaction> callback);

    /** The user's transactions: the list now, then again on each change, until cleanup. */
    void watchTransactions(BaseApi.Callback<Collection<BinderTransaction>> callback);

    /**
     * The group member an invitation token names.
     */
    void retrieveGroupMember(String token, BaseApi.Callback<Attachment2> callback);
}
