package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ContactApiImpl;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.RelationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's contacts, relations and collaborators for the contact screens.
 * Contacts come from the contact list (one page holds them all; the sequence is the index of the
 * next one), relations from the relations subscription. Collaborators are the users of relations
 * who are not contacts yet.
 */
public class ContactsManager {

    /** A page of users: hasNext tells whether more follow from sequence. */
    public interface LoadCallback {
        void onLoaded(List<BaseMember> users, boolean hasNext, long sequence);

        void onError(int errorCode, String errorMsg);
    }

    private final List<BaseMember> cachedContacts = new CopyOnWriteArrayList<>();
    private final Map<String, Relation> relationsById = new ConcurrentHashMap<>();
    private final List<CollectionObserver<BaseMember>> collaboratorListeners = new CopyOnWriteArrayList<>();
    private final List<CollectionObserver<Relation>> relationListeners = new CopyOnWriteArrayList<>();
    private RelationManager relationStore;
    private boolean relationsRequested;

    /** The contacts of the last load, at once; internal users only unless includeExternalUsers. */
    public void loadCachedContacts(boolean includeExternalUsers, LoadCallback callback) {
        List<BaseMember> users = filter(cachedContacts, includeExternalUsers, null);
        callback.onLoaded(users, false, users.size());
    }

    public void loadContacts(final boolean includeExternalUsers, final long startSequence, final LoadCallback callback) {
        searchContacts(null, includeExternalUsers, startSequence, callback);
    }

    /** Contacts whose name or e-mail holds the keyword (all of them for an empty keyword). */
    public void searchContacts(final String keyword, final boolean includeExternalUsers, final long startSequence,
                               final LoadCallback callback) {
        final ContactApiImpl api = new ContactApiImpl();
        api.setListener(SdkProvider.getSdk(), null);
        api.fetchContacts(new BaseApi.Callback<Collection<Contact>>() {
            @Override
            public void onCompleted(Collection<Contact> contacts) {
                api.cleanup();
                List<BaseMember> all = new ArrayList<BaseMember>(contacts);
                if (TextUtils.isEmpty(keyword)) {
                    cachedContacts.clear();
                    cachedContacts.addAll(all);
                }
                List<BaseMember> users = filter(all, includeExternalUsers, keyword);
                int from = (int) Math.min(startSequence, users.size());
                callback.onLoaded(new ArrayList<>(users.subList(from, users.size())), false, users.size());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                api.cleanup();
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public List<BaseMember> getCollaborators() {
        return searchCollaborators(null);
    }

    public List<BaseMember> searchCollaborators(String keyword) {
        List<BaseMember> collaborators = new ArrayList<>();
        for (Relation relation : relationsById.values()) {
            if (!relation.isDeleted() && !isContact(relation.getUserId()) && matches(relation, keyword)) {
                collaborators.add(relation);
            }
        }
        return collaborators;
    }

    /** The relations known so far, as a list the caller may change; the first call loads them. */
    public List<Relation> getRelations() {
        ensureRelations();
        return new ArrayList<>(relationsById.values());
    }

    public List<Relation> searchRelations(String keyword) {
        List<Relation> result = new ArrayList<>();
        for (Relation relation : getRelations()) {
            if (matches(relation, keyword)) {
                result.add(relation);
            }
        }
        return result;
    }

    public void addCollaboratorListener(CollectionObserver<BaseMember> listener) {
        collaboratorListeners.add(listener);
    }

    public void removeCollaboratorListener(CollectionObserver<BaseMember> listener) {
        collaboratorListeners.remove(listener);
    }

    public void addRelationListener(CollectionObserver<Relation> listener) {
        ensureRelations();
        relationListeners.add(listener);
    }

    public void removeRelationListener(CollectionObserver<Relation> listener) {
        relationListeners.remove(listener);
    }

    private synchronized void ensureRelations() {
        if (relationsRequested) {
            return;
        }
        relationsRequested = true;
        if (relationStore == null) {
            relationStore = new RelationManager();
            relationStore.subscribe(SdkProvider.getSdk(), new ItemStore.ItemListener() {
                @Override
                public void onAdded(List<Relation> added) {
                    onRelations(added, false);
                }

                @Override
                public void onUpdated(List<Relation> updated) {
                    onRelations(updated, false);
                }

                @Override
                public void onRemoved(List<Relation> removed) {
                    onRelations(removed, true);
                }
            });
        }
        relationStore.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
            @Override
            public void onCompleted(Collection<Relation> relations) {
                onRelations(new ArrayList<>(relations), false);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                synchronized (ContactsManager.this) {
                    relationsRequested = false;
                }
            }
        });
    }

    /** Keeps the relations and tells the relation and collaborator listeners. */
    private void onRelations(List<Relation> relations, boolean removed) {
        List<Relation> added = new ArrayList<>();
        List<Relation> updated = new ArrayList<>();
        for (Relation relation : relations) {
            if (removed) {
                relationsById.remove(relation.getId());
            } else if (relationsById.put(relation.getId(), relation) == null) {
                added.add(relation);
            } else {
                updated.add(relation);
            }
        }
        for (CollectionObserver<Relation> listener : relationListeners) {
            if (removed) {
                listener.onItemsRemoved(relations);
            } else {
                if (!added.isEmpty()) {
                    listener.onItemsAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onItemsUpdated(updated);
                }
            }
        }
        List<BaseMember> collaborators = new ArrayList<>();
        for (Relation relation : removed ? relations : added) {
            if (!isContact(relation.getUserId())) {
                collaborators.add(relation);
            }
        }
        if (!collaborators.isEmpty()) {
            for (CollectionObserver<BaseMember> listener : collaboratorListeners) {
                if (removed) {
                    listener.onItemsRemoved(collaborators);
                } else {
                    listener.onItemsAdded(collaborators);
                }
            }
        }
    }

    private boolean isContact(String userId) {
        for (BaseMember contact : cachedContacts) {
            if (userId != null && userId.equals(contact.getUserId())) {
                return true;
            }
        }
        return false;
    }

    private static List<BaseMember> filter(List<BaseMember> users, boolean includeExternalUsers, String keyword) {
        List<BaseMember> result = new ArrayList<>();
        for (BaseMember user : users) {
            if ((includeExternalUsers || !user.isClient()) && matches(user, keyword)) {
                result.add(user);
            }
        }
        return result;
    }

    private static boolean matches(BaseMember user, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return true;
        }
        String k = keyword.toLowerCase();
        String name = user.getName() != null ? user.getName() : (user.getFirstName() != null ? user.getFirstName() : "");
        return name.toLowerCase().contains(k) || (user.getEmail() != null && user.getEmail().toLowerCase().contains(k));
    }
}
