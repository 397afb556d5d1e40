/*
 * Declares the operations on Relation objects. They cover confirming a relation, optionally
 * resending email, creating one from contact details or a QR token, fetching all relations, and
 * requesting email verification. subscribe registers an ItemListener that receives added, updated
 * and removed relations as lists, and cleanup ends that work. Every other result arrives through a
 * BaseApi.Callback.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Relation;
import com.belrazo.isdk.BinderSdk;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ItemStore {
    interface ItemListener {
        void onAdded(List<Relation> added);
        void onUpdated(List<Relation> updated);
        void onRemoved(List<Relation> removed);
    }

    void confirmRelation(Relation relation, boolean resendEmail, BaseApi.Callback<String> callback);
    void cleanup();
    void subscribe(BinderSdk binderSdk, ItemListener listener);
    void createRelationViaQrToken(String qrToken,
            BaseApi.Callback<Map.Entry<String, Relation>> callback);
    void fetchAll(BaseApi.Callback<Collection<Relation>> callback);
    /**
     * Creates a Relation with the person of the given names and email. The result arrives through
     * the callback.
     */
    void create(String firstName, String lastName, String email, String uniqueId, String phoneNumber,
                BaseApi.Callback<Relation> callback);
    void requestEmailVerification(String clientUserId, BaseApi.Callback<Void> callback);
}
