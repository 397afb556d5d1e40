/*
 * Resolves a member to the id of the binder shared with the signed-in user and reports it through
 * the callback. It waits for the binder subscriptions' first load, looks up an existing relation
 * and its binder, and creates a new binder only when none is found. Every path ends in exactly one
 * callback call, either onCompleted or onError.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.service.BinderInteractor;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.core.BinderSubscriptions;
import com.belrazo.core.CoreManager;
import com.belrazo.sdk.common.ApiCallback;

import java.util.Arrays;

/**
 * Finds the chat (binder) the signed-in user shares with a member, creating it when there is none,
 * and hands back its id, which opens it (MEPClient.openChat).
 */
public class LinkCreator {

    private final ApiCallback<String> callback;

    public LinkCreator(ApiCallback<String> callback) {
        this.callback = callback;
    }

    public void generateLink(final BaseMember member) {
        // The relations are read once: wait for their first load.
        CoreManager.getInstance().getBinderSubscriptions().whenLoaded(new Runnable() {
            @Override
            public void run() {
                openOrCreate(member);
            }
        });
    }

    private void openOrCreate(BaseMember member) {
        BinderSubscriptions subscriptions = CoreManager.getInstance().getBinderSubscriptions();
        // A Relation is used as it is; any other member is matched to a relation by user id, and
        // that lookup may come back null.
        Relation relation = member instanceof Relation ? (Relation) member : subscriptions.findRelation(member.getUserId());
        // A null relation, or a relation with no binder, falls through to creating a new binder.
        Binder3 binder = relation == null ? null : subscriptions.findBinder(relation);
        if (binder != null) {
            callback.onCompleted(binder.getId());
            return;
        }
        InviteesVO invitees = new InviteesVO();
        // The new binder's invitees are the member and the current user, in that order.
        invitees.setUserIds(Arrays.asList(member.getUserId(),
                ProfileInteractorImpl.getInstance().getCurrentUser().getUserId()));
        new BinderInteractor().create(invitees, false, new BaseApi.Callback<Binder3>() {
            @Override
            public void onCompleted(Binder3 created) {
                // Only the id goes back to the caller; the created binder object is not kept.
                callback.onCompleted(created.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
