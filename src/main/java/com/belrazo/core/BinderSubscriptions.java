package com.belrazo.core;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's relations (clients and advisors) from the one relation cache, the
 * conversation (board) of each, and listeners of single relations.
 */
public class BinderSubscriptions implements EntityListener<Relation> {

    /** Hears when a watched relation comes or goes. */
    public interface SubscriptionListener {
        void onRelationAdded(Relation relation);

        void onRelationDeleted(Relation relation);
    }

    private final Map<String, List<SubscriptionListener>> listenersByRelationId = new ConcurrentHashMap<>();
    private boolean listening;

    private RelationCache cache() {
        RelationCache cache = EntityStore.getInstance().getRelationCache();
        synchronized (this) {
            if (!listening) {
                listening = true;
                cache.addListener(this);
            }
        }
        return cache;
    }

    /** The relation with the user, or null while none is known. */
    public Relation findRelation(String userId) {
        return cache().findRelation(userId);
    }

    /** The relation whose conversation is the binder, or null while none is known. */
    public Relation findRelation(Binder3 binder) {
        return cache().findRelationOfBoard(binder.getBinderId());
    }

    /** Runs the task once the relations are loaded (at once when they are). */
    public void whenLoaded(Runnable task) {
        cache().whenLoaded(task);
    }

    /** The person at the other end of a relation's conversation, or null. */
    public static BaseMember findBoardMember(Binder3 binder) {
        return CoreManager.getInstance().getBinderSubscriptions().findRelation(binder);
    }

    /** The relation's conversation, or null when it has none. */
    public Binder3 findBinder(Relation relation) {
        return CoreManager.getInstance().getRelationProvider().findBinder(relation);
    }

    public void addRelationListener(Relation relation, SubscriptionListener listener) {
        cache();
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
    public void onCreated(Collection<Relation> added) {
        for (Relation relation : added) {
            notify(relation, true);
        }
    }

    @Override
    public void onUpdated(Collection<Relation> updated) {
        onCreated(updated);
    }

    @Override
    public void onDeleted(Collection<Relation> removed) {
        for (Relation relation : removed) {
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
