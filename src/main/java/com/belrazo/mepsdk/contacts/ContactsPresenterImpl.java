/*
 * Implements the contacts presenter on top of the core contacts manager. It keeps three
 * collections: relations keyed by id with a pending subset whose status is STATUS_INITIAL, a paged
 * list of contacts, and a list of suggested collaborators. It pushes each change to the attached
 * ContactsView. initialize wires the APIs and loads relations, and onViewCreate attaches the view
 * and registers for presence updates. Paging uses a pair of sequence fields so the same page is
 * not requested twice, and search replies carry their keyword and type so stale ones are dropped.
 * Loaded members are passed to the presence manager's query, and presence updates are written onto
 * matching members.
 */
package com.belrazo.mepsdk.contacts;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ContactApi;
import com.belrazo.binder.service.ContactApiImpl;
import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.service.TransactionRepository;
import com.belrazo.binder.sdk.service.TransactionRepositoryImpl;
import com.belrazo.core.CollectionObserver;
import com.belrazo.core.ContactsManager;
import com.belrazo.core.CoreManager;
import com.belrazo.core.presence.PresenceListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsPresenterImpl implements ContactsPresenter, ContactApi.ContactListener, PresenceListener, CollectionObserver<Relation> {
    private static final String TAG = "d";
    /**
     * Type last chosen by fetchAllContacts, search or fetchRelationContacts (which forces
     * EXTERNAL). ALL makes loads include external users and adds suggestions after the last page.
     * Relation changes reach the view only while it is EXTERNAL.
     */
    private ContactsContract.ContactType contactType;

    /**
     * Created in initialize with this presenter as its listener, and released and nulled in
     * cleanup.
     */
    private ContactApi presenceManager;

    /**
     * Non-deleted relations keyed by id. Null means relations are not loaded and this object is
     * not registered as relation listener. fetchContacts uses null as its signal to build the map.
     */
    private Map<String, Relation> contactsById;

    /**
     * Contacts manager taken from CoreManager in initialize. While it is null, the fetch and
     * search methods return early.
     */
    private ContactsManager contactCache;

    private TransactionRepository collaboratorsSource;
    /**
     * Contacts shown outside search: replaced by the cache or first-page reply in
     * fetchAllContacts, and extended by loadNextPage.
     */
    private List<BaseMember> contacts = new ArrayList<>();
    /**
     * Last suggestion list, replaced by loadSuggestions or loadSearchSuggestions and edited in
     * place by collectionListener.
     */
    private List<BaseMember> suggestedContacts = new ArrayList<>();
    /**
     * Relations whose status is STATUS_INITIAL. Its size is the count reported by
     * updatePendingCount.
     */
    private List<Relation> relationPendingContacts = new ArrayList<>();
    /**
     * Start sequence for the next page, taken from each load reply. A page is requested only while
     * it differs from lastRequestedSequence. Example: fetchAllContacts resets both to 0 and the
     * first reply returns 50. loadNextPage then sets lastRequestedSequence to 50 and sends a
     * request, and a second call before the reply sees 50 == 50 and does nothing.
     */
    private long nextStartSequence = 0L;
    private long lastRequestedSequence = 0L;
    private boolean hasNextPage = true;
    /**
     * Set once suggestions were loaded with a cache and a view present. collectionListener ignores
     * collaborator events until then.
     */
    private boolean suggestionsLoaded = false;
    private ContactsPresenter.ContactCountListener countListener;

    /**
     * Set by the view. Non-search replies are dropped while it is true, and search replies are
     * dropped while it is false.
     */
    private boolean searchMode;

    private ContactsView view;
    /**
     * Keyword of the latest search. Search replies compare the keyword they captured with this one
     * and drop themselves on a mismatch.
     */
    private String keyword;

    public ContactsPresenterImpl(ContactsPresenter.ContactCountListener listener) {
        countListener = listener;
    }

    @Override
    public void addCountListener(ContactsPresenter.ContactCountListener listener) {
        countListener = listener;
    }

    @Override
    public void updatePendingCount() {
        Log.d(TAG, "handleRelationPendingData()");
        int pendingCount = relationPendingContacts.size();
        if (countListener != null) {
            countListener.onPendingCountChanged(pendingCount);
        }
    }

    @Override
    public void loadNextPage() {
        if (hasNextPage && lastRequestedSequence != nextStartSequence) {
            Log.d(TAG, "loadNextPage: start");
            lastRequestedSequence = nextStartSequence;
            // Only ALL includes external users. EXTERNAL and any other type exclude them.
            boolean includeExternalUsers = contactType == ContactsContract.ContactType.ALL;
            contactCache.loadContacts(includeExternalUsers, nextStartSequence, new ContactsManager.LoadCallback() {
                @Override
                public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                    Log.d(TAG, "loadNextPage: users = " + users.size() + " hasNext = " + hasNext + " nextStartSequence = " + sequence);
                    // A page arriving in search mode is dropped before nextStartSequence advances,
                    // so it still equals lastRequestedSequence and further calls are blocked until
                    // something resets the sequences.
                    if (searchMode) {
                        Log.d(TAG, "loadNextPage : mIsSearchModel" + searchMode);
                        return;
                    }
                    // Collects the new page and any suggestions so a single presence query covers
                    // both.
                    List<BaseMember> mergedItems = new ArrayList<>();
                    if (!users.isEmpty()) {
                        contacts.addAll(users);
                        if (view != null) {
                            Log.i(TAG, "loadNextPage notifyContactsAdded");
                            view.onContactsAdded(users);
                        }
                        mergedItems.addAll(users);
                    }
                    nextStartSequence = sequence;
                    hasNextPage = hasNext;
                    // Suggestions follow the last page only for ALL. loadSuggestions returns a
                    // non-empty list only when the view was present, which is what the isEmpty
                    // check before setSuggestedContacts relies on.
                    if (contactType == ContactsContract.ContactType.ALL && !hasNext) {
                        List<BaseMember> suggestions = loadSuggestions();
                        mergedItems.addAll(suggestions);
                        if (!suggestions.isEmpty()) {
                            Log.i(TAG, "loadCollaborators setSuggestedItems");
                            view.setSuggestedContacts(suggestions);
                        }
                    }

                    queryUsers(mergedItems);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Makes lastRequestedSequence differ from a nonzero nextStartSequence again,
                    // so the same page can be retried.
                    lastRequestedSequence = 0L;
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void fetchRelationContacts() {
        Log.d(TAG, "fetchRelationContacts()");

        if (contactCache == null) {
            return;
        }
        contactType = ContactsContract.ContactType.EXTERNAL;
        if (view != null) {
            view.showProgress();
        }
        fetchContacts(new ContactsLoadedCallback() {
            @Override
            public void onContactsLoaded(List<? extends BaseMember> contacts) {
                if (contactType == ContactsContract.ContactType.EXTERNAL) {
                    if (view != null) {
                        view.hideProgress();
                        view.setListItems(contacts);
                    }
                }

                // Suggestions are loaded whatever the relations returned. They stay empty without
                // a view.
                List<BaseMember> suggestions = loadSuggestions();
                if (!suggestions.isEmpty()) {
                    Log.i(TAG, "loadCollaborators setSuggestedItems");
                    view.setSuggestedContacts(suggestions);
                }
            }
        });
    }

    @Override
    public void cleanup() {

        // The map is nulled, so a later fetchContacts rebuilds it and registers the relation
        // listener again.
        if (contactsById != null) {
            contactsById = null;
            relationPendingContacts.clear();
        }
        if (presenceManager != null) {
            presenceManager.cleanup();
            presenceManager = null;
        }
        if (collaboratorsSource != null) {
            collaboratorsSource.cleanup();
            collaboratorsSource = null;
        }
        if (contactCache != null) {
            contactCache.removeCollaboratorListener(collectionListener);
            contactCache.removeRelationListener(this);
        }
        // After this, pending counts are computed but no longer reported until addCountListener
        // sets a listener.
        countListener = null;
    }

    @Override
    public void queryContactDetails() {
        if (contacts != null && !contacts.isEmpty()) {
            CoreManager.getInstance().getPresenceManager().query(contacts, new BaseApi.Callback<java.lang.Void>() {
                @Override
                public void onCompleted(java.lang.Void var) {
                    Log.i(TAG, "query success");
                    if (view != null) {
                        view.onContactDetailsLoaded(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "query: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void loadSearchNextPage(String keyword) {
        if (hasNextPage && lastRequestedSequence != nextStartSequence) {
            Log.d(TAG, "loadSearchNextPage: start keyword = " + keyword);
            lastRequestedSequence = nextStartSequence;
            this.keyword = keyword;
            boolean includeExternalUsers = contactType == ContactsContract.ContactType.ALL;
            // The callback records the keyword and type as they are now. Inside the anonymous
            // class, the bare names keyword and this.contactType refer to those captured fields.
            contactCache.searchContacts(keyword, includeExternalUsers, nextStartSequence, new KeywordSearchCallback(this.keyword, contactType) {
                @Override
                public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                    Log.d(TAG, "loadSearchNextPage: users = " + users.size() + " hasNext = " + hasNext + " nextStartSequence = " + sequence);
                    if (!searchMode) {
                        Log.d(TAG, "loadSearchNextPage : mIsSearchModel" + searchMode);
                        if (view != null) {
                            view.hideProgress();
                        }
                        return;
                    }

                    // Drops replies for an older search. Example: a page for "an" is requested,
                    // then search("ann", ...) sets the keyword to "ann", so the reply for "an"
                    // fails the TextUtils.equals check and only hides progress.
                    if (!TextUtils.equals(ContactsPresenterImpl.this.keyword, keyword) || ContactsPresenterImpl.this.contactType != this.contactType) {
                        Log.d(TAG, "loadSearchNextPage : mKeyword + " + ContactsPresenterImpl.this.keyword + " mCurrentType = " + String.valueOf(ContactsPresenterImpl.this.contactType));
                        if (view != null) {
                            view.hideProgress();
                        }
                        return;
                    }

                    // Search pages go only to the view and are not added to contacts. Presence is
                    // queried only when a view exists to show it.
                    if (!users.isEmpty()) {
                        if (view != null) {
                            view.onContactsAdded(users);
                            queryUsers(users);
                        }
                    }

                    nextStartSequence = sequence;
                    hasNextPage = hasNext;
                    // After the last search page under ALL, collaborators matching the same
                    // keyword are shown as suggestions.
                    if (ContactsPresenterImpl.this.contactType == ContactsContract.ContactType.ALL && !hasNext) {
                        loadSearchSuggestions(keyword);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    lastRequestedSequence = 0L;
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Returns the manager's collaborators and keeps that same list object as suggestedContacts, so
     * collectionListener's later edits show in any list a caller kept. Without a cache or view it
     * returns an empty list and leaves suggestionsLoaded unchanged.
     */
    private List<BaseMember> loadSuggestions() {
        List<BaseMember> mergedItems = new ArrayList<>();
        if (contactCache != null && view != null) {
            suggestionsLoaded = true;
            List<BaseMember> suggestions = contactCache.getCollaborators();
            mergedItems.addAll(suggestions);
            suggestedContacts = mergedItems;
        }

        return mergedItems;
    }

    @Override
    public void onPresenceUpdated(Collection<OutOfOfficeConfig.UserPresence> data) {
        Log.i(TAG, "PresenceData: " + data);

        List<BaseMember> items = new ArrayList<>();
        if (contactsById != null) {
            List<Relation> tempItems = new ArrayList<>(contactsById.values());
            for (Relation item : tempItems) {
                items.add(item);
            }
        }

        if (contacts != null) {
            for (BaseMember item : contacts) {
                items.add(item);
            }
        }

        if (suggestedContacts != null) {
            items.addAll(suggestedContacts);
        }

        for (OutOfOfficeConfig.UserPresence m : data) {
            Iterator<BaseMember> it = items.iterator();
            while (it.hasNext()) {
                BaseMember item = it.next();
                if (m.userId.equals(item.getUserId())) {
                    item.setPresence(m.presence);
                    it.remove();
                }
            }
        }

        if (view != null) {
            // Passes null rather than the changed members, so the view is only told to refresh.
            view.onContactDetailsLoaded(null);
        }
    }

    @Override
    public void setSearchMode(boolean value) {
        searchMode = value;
    }

    @Override
    public void onItemsUpdated(Collection<Relation> data) {
        List<BaseMember> updateItems = new ArrayList<>();
        List<BaseMember> removedItems = new ArrayList<>();
        if (data != null) {
            for (Relation relation : data) {
                if (relation.isDeleted()) {
                    // Only relations already known are reported as removed.
                    if (contactsById.containsKey(relation.getId())) {
                        removedItems.add(relation);
                        contactsById.remove(relation.getId());
                    }
                    if (relationPendingContacts.contains(relation)) {
                        relationPendingContacts.remove(relation);
                    }
                    continue;
                }
                // Only ids not yet in the map count as added. A known relation keeps its stored
                // object and only has its pending state re-evaluated.
                if (!contactsById.containsKey(relation.getId())) {
                    updateItems.add(relation);
                    contactsById.put(relation.getId(), relation);
                }

                // Pending membership follows the status. A relation moving from STATUS_INITIAL to
                // any other status leaves the list, and one arriving in STATUS_INITIAL joins it
                // once.
                if (!relationPendingContacts.contains(relation)
                        && relation.getStatus() == Relation.STATUS_INITIAL) {
                    relationPendingContacts.add(relation);
                } else if (relationPendingContacts.contains(relation)
                        && relation.getStatus() != Relation.STATUS_INITIAL) {
                    relationPendingContacts.remove(relation);
                }
            }
        }

        // The view shows relations only in EXTERNAL mode, but the pending count below is reported
        // in every mode.
        if (view != null && contactType == ContactsContract.ContactType.EXTERNAL) {
            view.removeContacts(removedItems);
            view.onContactsAdded(updateItems);
        }
        updatePendingCount();
    }

    @Override
    public void onItemsRemoved(Collection<Relation> data) {
        if (data != null) {
            for (Relation relation : data) {
                if (contactsById != null) {
                    contactsById.remove(relation.getId());
                }
                relationPendingContacts.remove(relation);
            }
        }
        if (view != null) {
            List<BaseMember> temp = new ArrayList<>();
            temp.addAll(data);
            view.removeContacts(temp);
        }
        updatePendingCount();
    }

    @Override
    public void initialize(Void params) {
        presenceManager = new ContactApiImpl();
        presenceManager.setListener(SdkProvider.getInstance(), this);
        collaboratorsSource = new TransactionRepositoryImpl();
        contactCache = CoreManager.getInstance().getContactsManager();
        if (contactCache != null) {
            contactCache.addCollaboratorListener(collectionListener);
        }
        fetchRelationContacts();
    }

    @Override
    public void onViewCreate(ContactsView view) {
        this.view = view;
        if (CoreManager.getInstance().getPresenceManager() != null) {
            CoreManager.getInstance().getPresenceManager().addPresenceListener(this);
        }

        fetchContacts(null);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Sends a cache read and a first page request from sequence 0 together. The cached list is
     * shown first and then replaced by the network page. lastRequestedSequence is reset here.
     */
    @Override
    public void fetchAllContacts(final ContactsContract.ContactType type) {
        if (contactCache == null) {
            // Without a contacts manager the view receives null for both lists.
            view.setContactsAndSuggestions(null, null);
            return;
        }
        contactType = type;
        // Resetting both sequences means loadNextPage stays idle until a reply stores a new start
        // sequence.
        nextStartSequence = 0L;
        lastRequestedSequence = 0L;
        final boolean includeExternalUsers = contactType == ContactsContract.ContactType.ALL;
        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG, "fetchAllContacts: start");
        // Shared by both callbacks so the network reply can be compared with what the cache
        // already showed.
        final List<BaseMember> cachedUsers = new ArrayList<>();
        contactCache.loadCachedContacts(includeExternalUsers, new ContactsManager.LoadCallback() {
            @Override
            public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                Log.d(TAG, "retrieveCache: users = " + users.size() + " hasNext = " + hasNext + " nextStartSequence = " + sequence);
                if (searchMode) {
                    Log.d(TAG, "retrieveCache : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                List<BaseMember> mergedItems = new ArrayList<>();
                if (!users.isEmpty()) {
                    cachedUsers.addAll(users);
                    Log.d(TAG, "retrieveCache: users = " + users.size());
                    // contacts now refers to the cache reply's list, which loadNextPage later
                    // appends to.
                    contacts = users;
                    if (view != null) {
                        view.hideProgress();
                    }
                    mergedItems.addAll(users);
                }
                nextStartSequence = sequence;
                hasNextPage = hasNext;
                List<BaseMember> suggestions = new ArrayList<>();
                if (contactType == ContactsContract.ContactType.ALL && !hasNext) {
                    suggestions = loadSuggestions();
                    mergedItems.addAll(suggestions);
                }
                // The view is updated only when there is something to show.
                if (!users.isEmpty() || !suggestions.isEmpty()) {
                    if (view != null) {
                        Log.i(TAG, "retrieveCache setListAndSuggested");
                        view.setContactsAndSuggestions(users, suggestions);
                    }
                }

                queryUsers(mergedItems);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
        contactCache.loadContacts(includeExternalUsers, 0, new ContactsManager.LoadCallback() {
            @Override
            public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                Log.d(TAG, "loadFirstPage: users = " + users.size() + " hasNext = " + hasNext + " nextStartSequence = " + sequence);
                if (view != null) {
                    view.hideProgress();
                }

                if (searchMode) {
                    Log.d(TAG, "loadFirstPage : mIsSearchModel" + searchMode);
                    return;
                }
                // A first page equal to the cached users shown earlier is skipped to avoid
                // redrawing. Example: the cache returned 20 users and the page holds the same 20,
                // so this returns and the paging state from the cache reply stays.
                if (cachedUsers != null && !cachedUsers.isEmpty() && cachedUsers.size() == users.size() && users.equals(cachedUsers)) {
                    Log.d(TAG, "loadFirstPage : cacheUsers is same with user, return");
                    return;
                }

                List<BaseMember> mergedItems = new ArrayList<>();
                // An empty page leaves contacts unchanged, but the view still receives the empty
                // list below.
                if (!users.isEmpty()) {
                    contacts = users;
                    mergedItems.addAll(users);
                }
                nextStartSequence = sequence;
                hasNextPage = hasNext;
                List<BaseMember> suggestions = new ArrayList<>();
                if (contactType == ContactsContract.ContactType.ALL && !hasNext) {
                    suggestions = loadSuggestions();
                    mergedItems.addAll(suggestions);
                }
                if (view != null) {
                    view.hideProgress();
                    Log.i(TAG, "loadFirstPage setListAndSuggested");
                    view.setContactsAndSuggestions(users, suggestions);
                }

                queryUsers(mergedItems);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Queries presence for the given members and, on success, passes that same list to the view.
     * Null or empty lists are ignored, and errors are only logged.
     */
    private void queryUsers(final List<BaseMember> users) {
        if (users != null && !users.isEmpty()) {
            CoreManager.getInstance().getPresenceManager().query(users, new BaseApi.Callback<java.lang.Void>() {
                @Override
                public void onCompleted(java.lang.Void var) {
                    Log.i(TAG, "query success");
                    if (view != null) {
                        view.onContactDetailsLoaded(users);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "query: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * On the first call after construction or cleanup, builds the relation map and pending list
     * and registers this object as relation listener. Later calls reuse the map.
     */
    public void fetchContacts(final ContactsLoadedCallback callback) {
        Log.d(TAG, "fetchRelationContacts2()");
        if (contactCache == null) {
            return;
        }
        if (contactsById == null) {
            contactsById = new HashMap<>();
            contactCache.addRelationListener(this);

            final List<Relation> relations = contactCache.getRelations();
            Iterator<Relation> iterator = relations.iterator();
            while (iterator.hasNext()) {
                Relation relation = iterator.next();
                if (relation.isDeleted()) {
                    // Deleted relations are removed from the list the manager returned, so the
                    // presence query below covers only live ones.
                    iterator.remove();
                    continue;
                }
                if (relation.getStatus() == Relation.STATUS_INITIAL) {
                    // Added without a contains check, relying on the pending list holding nothing
                    // while the map is null. cleanup clears both together.
                    relationPendingContacts.add(relation);
                }
                contactsById.put(relation.getId(), relation);
            }
            if (callback != null) {
                // The callback gets a copy of the map's values, so later map changes do not alter
                // it. It runs synchronously before the presence query.
                callback.onContactsLoaded(new ArrayList<Relation>(contactsById.values()));
            }
            CoreManager.getInstance().getPresenceManager().query(relations, new BaseApi.Callback<java.lang.Void>() {
                @Override
                public void onCompleted(java.lang.Void var) {
                    Log.i(TAG, "query success");
                    if (view != null) {
                        view.onContactDetailsLoaded(relations);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "query: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            updatePendingCount();
        } else {
            if (callback != null) {
                callback.onContactsLoaded(new ArrayList<Relation>(contactsById.values()));
            }
            updatePendingCount();
        }
    }

    @Override
    public void onItemsAdded(Collection<Relation> data) {
        List<BaseMember> temp = new ArrayList<>();
        if (data != null) {
            for (Relation relation : data) {
                if (relation.isDeleted()) {
                    continue;
                }

                if (!relationPendingContacts.contains(relation)
                        && relation.getStatus() == Relation.STATUS_INITIAL) {
                    relationPendingContacts.add(relation);
                }
                temp.add(relation);
                if (contactsById != null) {
                    contactsById.put(relation.getId(), relation);
                }
            }
        }
        if (view != null && contactType == ContactsContract.ContactType.EXTERNAL) {
            view.onContactsAdded(temp);
        }
        updatePendingCount();
    }

    @Override
    public void search(String keyword, final ContactsContract.ContactType type) {
        Log.d(TAG, "search: start keyword =" + keyword + " type = " + type);
        contactType = type;
        this.keyword = keyword;
        if (contactCache == null) {
            return;
        }
        nextStartSequence = 0L;
        lastRequestedSequence = 0L;
        // EXTERNAL searches relations locally and synchronously, and no paging state is involved.
        if (type == ContactsContract.ContactType.EXTERNAL) {
            List<Relation> searchedItems = contactCache.searchRelations(keyword);
            if (view != null) {
                view.hideProgress();
                view.setListItems(searchedItems);
                // A List<Relation> cannot be passed as List<BaseMember> because Java generics are
                // invariant, so the items are copied.
                List<BaseMember> temp = new ArrayList<>();
                for (Relation item : searchedItems) {
                    // Presence is queried with the relations themselves.
                    temp.add(item);
                }
                queryUsers(temp);
            }

            // For EXTERNAL, keyword-matching suggestions are loaded whatever the relation search
            // found.
            loadSearchSuggestions(keyword);
        } else {
            if (view != null) {
                view.showProgress();
            }
            boolean includeExternalUsers = type == ContactsContract.ContactType.ALL;
            contactCache.searchContacts(keyword, includeExternalUsers, nextStartSequence, new KeywordSearchCallback(this.keyword, contactType) {
                @Override
                public void onLoaded(List<BaseMember> users, boolean hasNext, long sequence) {
                    if (!searchMode) {
                        Log.d(TAG, "search : mIsSearchModel" + searchMode);
                        if (view != null) {
                            view.hideProgress();
                        }
                        return;
                    }
                    if (!TextUtils.equals(ContactsPresenterImpl.this.keyword, keyword) || ContactsPresenterImpl.this.contactType != this.contactType) {
                        Log.d(TAG, "search : mKeyword + " + ContactsPresenterImpl.this.keyword + " mCurrentType = " + String.valueOf(ContactsPresenterImpl.this.contactType));
                        if (view != null) {
                            view.hideProgress();
                        }
                        return;
                    }
                    if (view != null) {
                        view.hideProgress();
                        // The first search page replaces the list, while loadSearchNextPage
                        // appends later pages.
                        view.setListItems(users);
                        queryUsers(users);
                    }

                    // Paging state advances only after the staleness checks pass, so
                    // loadSearchNextPage continues this search from the right sequence.
                    nextStartSequence = sequence;
                    hasNextPage = hasNext;
                    if (ContactsPresenterImpl.this.contactType == ContactsContract.ContactType.ALL && !hasNext) {
                        loadSearchSuggestions(keyword);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Like loadSuggestions but filtered by keyword, and it pushes a non-empty result to the view
     * and queries presence itself.
     */
    private void loadSearchSuggestions(String keyword) {
        Log.d(TAG, "loadSearchCollaborators: start keyword =" + keyword);
        List<BaseMember> mergedItems = new ArrayList<>();
        if (contactCache != null && view != null) {
            suggestionsLoaded = true;
            List<BaseMember> suggestions = contactCache.searchCollaborators(keyword);
            mergedItems.addAll(suggestions);
            suggestedContacts = mergedItems;
            if (!mergedItems.isEmpty()) {
                view.setSuggestedContacts(mergedItems);
                queryUsers(mergedItems);
            }
        }
    }

    /**
     * Left empty. List changes here arrive through the relation and collaborator observers
     * instead.
     */
    @Override
    public void onContactsAdded(List<Contact> params) {

    }

    @Override
    public void onContactsUpdated(List<Contact> params) {

    }

    @Override
    public void onContactsDeleted(List<Contact> params) {

    }

    /**
     * Observes collaborators. It is registered in initialize and removed in cleanup, and it
     * ignores events until suggestions were loaded and while no view is attached.
     */
    CollectionObserver<BaseMember> collectionListener = new CollectionObserver<BaseMember>() {

        @Override
        public void onItemsUpdated(Collection<BaseMember> data) {
            if (view == null || !suggestionsLoaded) {
                return;
            }
            view.resetContacts(null);
        }

        @Override
        public void onItemsRemoved(Collection<BaseMember> data) {
            if (view == null || !suggestionsLoaded) {
                return;
            }

            List<BaseMember> temp = new ArrayList<>();
            temp.addAll(data);
            // Any removed items found in the list are removed from the suggestions. The view is
            // told about the removal either way.
            if (suggestedContacts != null) {
                suggestedContacts.removeAll(data);
            }

            view.onContactsRemoved(temp);
        }

        @Override
        public void onItemsAdded(Collection<BaseMember> data) {
            if (view == null || !suggestionsLoaded) {
                return;
            }

            List<BaseMember> temp = new ArrayList<>();
            temp.addAll(data);
            // Added collaborators are appended without a keyword filter, even when the current
            // suggestions came from a search.
            if (suggestedContacts != null) {
                suggestedContacts.addAll(data);
            }
            view.appendContacts(temp);
        }
    };

    /**
     * Receives the relation list from fetchContacts, which calls it synchronously with a copy of
     * the map's values.
     */
    private interface ContactsLoadedCallback {
        void onContactsLoaded(List<? extends BaseMember> contacts);
    }
}
