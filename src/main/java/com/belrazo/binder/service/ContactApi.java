package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.User;
import com.belrazo.isdk.BinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * ContactApi
 */
public interface ContactApi extends BaseApi {
    /**
     * Each callback receives a batch. One server update may trigger more than one of these, in the
     * order added, updated, deleted.
     */
    public interface ContactListener {
        void onContactsUpdated(List<Contact> items);

        void onContactsDeleted(List<Contact> items);

        void onContactsAdded(List<Contact> items);
    }

    /**
     * Also supplies the sdk. fetchContacts and syncContacts throw IllegalStateException until it
     * has been set.
     */
    void setListener(BinderSdk sdk, ContactListener listener);

    /**
     * Fetch all contacts list.
     *
     * @param cb
     */
    void fetchContacts(Callback<Collection<Contact>> cb);

    /**
     * Sync contact list
     *
     * @param cb
     */
    void syncContacts(Callback<Collection<Contact>> cb);

    /**
     * find contact by given user ID.
     *
     * @param userId
     */
    User findContact(String userId);

    /**
     * find contact by given phone.
     *
     * @param phone
     */
    User findContactByPhone(String phone);

    /**
     * Clean all inner status.
     */
    void cleanup();

    void addContact(String userId, final Callback<Contact> callback);

}
