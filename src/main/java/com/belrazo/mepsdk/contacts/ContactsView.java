/*
 * Declares the callbacks a contacts screen implements for its presenter: replacing the whole list
 * or the suggestions, adding, appending or removing members, and refreshing after presence details
 * load.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.common.base.BaseView;

import java.util.List;

public interface ContactsView extends BaseView {
    /**
     * ContactsPresenterImpl passes null here after a presence update instead of a specific list.
     */
    void onContactDetailsLoaded(List<? extends BaseMember> contacts);

    void onContactsAdded(List<? extends BaseMember> contacts);

    void onContactsRemoved(List<BaseMember> contacts);

    void removeContacts(List<? extends BaseMember> contacts);

    void setContactsAndSuggestions(List<? extends BaseMember> list, List<? extends BaseMember> suggestions);

    void appendContacts(List<BaseMember> contacts);

    void setSuggestedContacts(List<? extends BaseMember> contacts);

    void setListItems(List<? extends BaseMember> items);

    void resetContacts(List<BaseMember> contacts);
}
