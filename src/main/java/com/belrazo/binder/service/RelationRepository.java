/*
 * Declares a relation store: cleanup, lookup of one relation by id or by email, a one-off fetch
 * and a watching fetch of members, and a listener for added, deleted and updated members.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Member;

import java.util.Collection;

public interface RelationRepository extends BaseApi {

    interface RelationListener {
        void onRelationsAdded(Collection<Member> collection);

        void onRelationsDeleted(Collection<Member> collection);

        void onRelationsUpdated(Collection<Member> collection);
    }

    void cleanup();

    BaseMember getRelation(String id);

    BaseMember getRelationByEmail(String email);

    void fetchRelations(BaseApi.Callback<Collection<Member>> callback);

    void watchRelations(BaseApi.Callback<Collection<Member>> callback);
}
