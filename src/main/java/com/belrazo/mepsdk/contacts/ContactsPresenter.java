/*
 * Declares what a contacts presenter offers its view: paging, fetching and searching contacts by
 * type, loading relations, querying presence details, toggling search mode, and reporting the
 * pending-relation count through the nested listener.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.common.base.BasePresenter;

public interface ContactsPresenter extends BasePresenter<ContactsView, Void> {

    void updatePendingCount();

    void addCountListener(ContactCountListener listener);

    void loadNextPage();

    void fetchRelationContacts();

    void fetchAllContacts(ContactsContract.ContactType type);

    void search(String keyword, ContactsContract.ContactType type);

    void queryContactDetails();

    void setSearchMode(boolean value);

    void loadSearchNextPage(String keyword);

    interface ContactCountListener {
        void onPendingCountChanged(int pendingCount);
    }
}
