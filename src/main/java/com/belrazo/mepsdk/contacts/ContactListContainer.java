package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/** A contact picker: it tells its listener which contact the user picked. */
public interface ContactListContainer {

    interface ContactSelectionListener {
        default void onWarningStateChanged(boolean isWarning) {
        }

        void onContactSelected(ContactInfo contactInfo);

        default void onSearchModeChanged(boolean isOnSearchMode) {
        }

        default void onContactsLoaded(boolean contactsLoaded) {
        }
    }

    void setContactSelectionListener(ContactSelectionListener listener);

    /** The contacts picked so far. */
    List<ContactInfo> getSelectedContacts();

    void deselectContact(ContactInfo contactInfo);

    /** Picks a person known only by an e-mail address. */
    void addEmailContact(String email);
}
