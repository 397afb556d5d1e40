package com.belrazo.core;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ContactApiImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The logged-in user's contacts, fetched from the server (ContactApi) in batches.
 */
public class ContactManager {

    public interface FetchCallback {
        /**
         * @param contacts the batch
         * @param finished true when no more contacts follow
         * @param batchFetched where the next batch starts
         */
        void onCompleted(List<BaseMember> contacts, boolean finished, long batchFetched);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Fetches up to count contacts from position start, clients (external users) only when
     * includeExternal; the server sends the whole list, so the batch is cut from it.
     */
    public void fetchContacts(boolean includeExternal, final long start, final int count, final FetchCallback callback) {
        ContactApiImpl api = new ContactApiImpl();
        api.setListener(SdkProvider.getInstance(), null);
        api.fetchContacts(new BaseApi.Callback<Collection<Contact>>() {
            @Override
            public void onCompleted(Collection<Contact> all) {
                List<BaseMember> batch = new ArrayList<>();
                long index = 0;
                for (Contact contact : all) {
                    if ((includeExternal || !contact.isClient()) && index++ >= start && batch.size() < count) {
                        batch.add(contact);
                    }
                }
                long next = start + batch.size();
                callback.onCompleted(batch, next >= index, next);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
