package com.belrazo.core;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.RelationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's relations (clients and advisors), kept from one subscription, and the
 * conversation (board) of each.
 */
public class BinderSubscriptions implements ItemStore.ItemListener {

    /** Hears when a watched relation comes or goes. */
    public interface SubscriptionListener {
        void onRelationAdded(Relation relation);

        void onRelationDeleted(Relation relation);
    }

    private final Map<String, Relation> relationsByUserId = new ConcurrentHashMap<>();
    private final Map<String, List<SubscriptionListener>> listenersByRelationId = new ConcurrentHashMap<>();
    private RelationManager store;

    /** Subscribes on first use, so the relations arrive once the user is signed in. */
    private synchronized void ensureSubscribed() {
        if (store == null) {
            store = new RelationManager();
            store.subscribe(SdkProvider.getSdk(), this);
            // The current relations come in the first answer; later changes reach the listener.
            store.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
                @Override
                public void onCompleted(Collection<Relation> relations) {
                    onAdded(new ArrayList<>(relations));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /** The relation with the user, or null while none is known. */
    public Relation findRelation(String userId) {
        ensureSubscribed();
        return userId == null ? null : relationsByUserId.get(userId);
    }

    /** The relation whose conversation is the binder, or null while none is known. */
    public Relation findRelation(Binder3 binder) {
        ensureSubscribed();
        for (Relation relation : relationsByUserId.values()) {
            if (binder.getBinderId() != null && binder.getBinderId().equals(relation.getStringProperty("board_id"))) {
                return relation;
            }
        }
        return null;
    }

    /** The person at the other end of a relation's conversation, or null. */
    public static BaseMember findBoardMember(Binder3 binder) {
        return CoreManager.getInstance().getBinderSubscriptions().findRelation(binder);
    }

    /** The relation's conversation, or null when it has none. */
    public Binder3 findBinder(Relation relation) {
        String boardId = relation.getStringProperty("board_id");
        if (boardId == null) {
            return null;
        }
        Binder3 binder = new Binder3();
        binder.setObjectId(SdkProvider.getSdk().getUserId());
        binder.setId(boardId);
        return binder;
    }

    public void addRelationListener(Relation relation, SubscriptionListener listener) {
        List<SubscriptionListener> listeners = listenersByRelationId.get(relation.getId());
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            listenersByRelationId.put(relation.getId(), listeners);
        }
        listeners.add(listener);
    }

    public void removeRelationListener(Relation relation, SubscriptionListener listener) {
        List<SubscriptionListener> listeners = listenersByRelationId.get(relation.getId());
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onAdded(List<Relation> added) {
        for (Relation relation : added) {
            if (relation.getUserId() != null) {
                relationsByUserId.put(relation.getUserId(), relation);
            }
            notify(relation, true);
        }
    }

    @Override
    public void onUpdated(List<Relation> updated) {
        onAdded(updated);
    }

    @Override
    public void onRemoved(List<Relation> removed) {
        for (Relation relation : removed) {
            if (relation.getUserId() != null) {
                relationsByUserId.remove(relation.getUserId());
            }
            notify(relation, false);
        }
    }

    private void notify(Relation relation, boolean added) {
        List<SubscriptionListener> listeners = listenersByRelationId.get(relation.getId());
        if (listeners == null) {
            return;
        }
        for (SubscriptionListener listener : listeners) {
            if (added) {
                listener.onRelationAdded(relation);
            } else {
                listener.onRelationDeleted(relation);
            }
        }
    }
}
