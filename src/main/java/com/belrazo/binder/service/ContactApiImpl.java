/*
 * Keeps an in-memory cache of contacts keyed by the server's contact id and answers lookups from
 * it. setListener must run first, because it stores the BinderSdk that every request and
 * findContact read. fetchContacts sends a one-shot RETRIEVE_LIST. syncContacts opens a
 * subscription whose first reply and later pushes feed the same cache: full replies only add
 * entries, while pushes add, report or remove them before telling the listener. Lookups by user id
 * or phone check the logged-in user's profile before scanning the cache.
 */
package com.belrazo.binder.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.User;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.ContentNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactApiImpl implements ContactApi {
    private final static String TAG = "o1";
    /**
     * Keyed by the contact id the server sends, not by user id, so lookups by user id or phone
     * must scan the values; every access in this class synchronizes on this map.
     */
    private final Map<String, Contact> contacts = new HashMap<>();
    private BinderSdk sdk;
    private ContactListener listener;
    /**
     * Id of the active contact subscription, or null when there is none; syncContacts sets it and
     * cancelSync unsubscribes and clears it.
     */
    private String requestId;

    /**
     * Empty input returns null at once. Otherwise the logged-in user is returned when any of their
     * three numbers matches, or else the first cached contact whose phone, mobile or work number
     * matches, or null. PhoneNumberUtils.compare matches numbers loosely, so differently formatted
     * forms of one number can match.
     */
    @Override
    public synchronized User findContactByPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            return null;
        }
        User profile = ProfileInteractorImpl.getInstance().getCurrentUser();
        if (profile != null) {
            if (PhoneNumberUtils.compare(phone, profile.getPhoneNumber()) ||
                    PhoneNumberUtils.compare(phone, profile.getMobilePhoneNumber()) ||
                    PhoneNumberUtils.compare(phone, profile.getWorkPhoneNumber())) {
                return profile;
            }
        }
        // Iteration order over HashMap values is unspecified, so if two contacts share a number
        // either of them may be returned.
        synchronized (contacts) {
            if (contacts != null) {
                for (Contact contact : contacts.values()) {
                    String phoneNumber = contact.getPhoneNumber();
                    if (PhoneNumberUtils.compare(phone, phoneNumber) ||
                            PhoneNumberUtils.compare(phone, contact.getMobilePhoneNumber()) ||
                            PhoneNumberUtils.compare(phone, contact.getWorkPhoneNumber())) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the subscription is stopped; the cached contacts and the listener stay in place.
     */
    @Override
    public void cleanup() {
        // stop the sync
        cancelSync();
    }

    /**
     * add contact.
     *
     * @param userId The userid of this contact
     */
    @Override
    public void addContact(String userId, final Callback<Contact> callback) {
        // An empty id is logged and dropped without calling the callback, so the caller gets no
        // reply at all.
        if (StringUtils.isEmpty(userId)) {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }
        Request request = new Request("ADD_CONTACT");

        // This local id shadows the subscription field, so adding a contact never touches the
        // running sync's id.
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());
        request.addDataItem("contact_user_id", userId);

        Log.d(TAG, "addContactWithUserId(), request={}", request);
        sdk.sendRequest(request, new BinderSdk.OnResponseListener() {
            @Override
            public void onResponse(Response status, String message) {
                // The answer names no contact; the contact itself arrives through the sync.
                if (callback == null) {
                    return;
                }
                if (status.isSuccessful()) {
                    // Success carries no Contact object, so the callback always receives null
                    // here.
                    callback.onCompleted(null);
                } else {
                    callback.onError(status.getErrorCode(), status.getErrorMessage());
                }
            }
        });


    }

    /**
     * The reply is merged into the cache by handleContactsResponse, and the callback gets the
     * whole cache, not just this reply. Throws if setListener has not supplied an sdk.
     */
    @Override
    public void fetchContacts(Callback<Collection<Contact>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        Request request = new Request("RETRIEVE_LIST");
        String requestID = UUID.randomUUID().toString();
        request.setRequestId(requestID);
        request.setObjectId(sdk.getUserId());
        request.addDataItem("property", "contacts");
        sdk.sendRequest(request, new BinderSdk.OnResponseListener() {
            @Override
            public void onResponse(Response status, String message) {
                handleContactsResponse(status, callback);
            }
        });

    }

    @Override
    public void setListener(BinderSdk sdk, ContactListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    /**
     * At most one subscription is kept: the old one is cancelled before a new id is made and
     * stored.
     */
    @Override
    public void syncContacts(Callback<Collection<Contact>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // stop the current sync first
        cancelSync();

        Request request = new Request("RETRIEVE_LIST");

        // The same id is given to registerSubscriptionListener and to the request, and cancelSync
        // later passes it to unsubscribe.
        requestId = UUID.randomUUID().toString();
        // register the callback for contact updates
        sdk.registerSubscriptionListener(requestId, new BinderSdk.OnSubscriptionListener() {

            @Override
            public void onResponse(Response status, String message) {
                // handle initial sync response
                handleContactsResponse(status, callback);
            }

            // Pushes after the first reply change the cache piecemeal and go to the listener, not
            // to the callback.
            @Override
            public void onSubscriptionUpdate(Response status, String message) {
                handleContactsUpdated(status);
            }
        });

        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());
        request.addDataItem("property", "contacts");
        request.addParam("is_initall_contact", Boolean.valueOf(true));
        request.setSubscribe(true);
        sdk.sendSubscriptionRequest(request);
    }

    /**
     * The logged-in user's id yields the current profile instead of a contact. Other ids are
     * matched against each cached contact's user id, because the map key is the contact id. Empty
     * ids give null.
     */
    @Override
    public User findContact(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }

        String loginUserId = sdk.getUserId();
        if (StringUtils.equals(loginUserId, userId)) {
            return ProfileInteractorImpl.getInstance().getCurrentUser();
        }
        synchronized (contacts) {
            for (Contact contact : contacts.values()) {
                String id = contact.getUserId();
                if (StringUtils.equals(id, userId)) {
                    return contact;
                }
            }
        }
        return null;
    }


    // private helper method
    private void cancelSync() {
        // Clearing the id turns a second call into a no-op until syncContacts stores a new one.
        if (!StringUtils.isEmpty(requestId)) {
            // end the current sync
            sdk.unsubscribe(requestId);
            requestId = null;
        }

    }

    /**
     * Applies one subscription push, in which each contacts child carries an id and an operation.
     * ADD creates an entry with only id and owner when none is cached, and reports it as added
     * even if it already existed. UPDATE reports a cached entry without changing its fields.
     * DELETE removes and reports a cached entry. Other operations and unknown ids are skipped. For
     * example, ADD a, UPDATE b with b not cached, then DELETE a gives onContactsAdded([a])
     * followed by onContactsDeleted([a]), and nothing for b.
     */
    private void handleContactsUpdated(Response status) {
        if (status == null) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }
        // A failed push is dropped silently, since no callback is held here.
        if (status.isSuccessful()) {
            List<Contact> starteds = null;
            List<Contact> changeds = null;
            List<Contact> removeds = null;
            ContentNode replyContent = status.getContent();
            List<ContentNode> contactList = replyContent.getChildren("contacts");
            if (contactList != null) {
                synchronized (contacts) {
                for (ContentNode contact : contactList) {
                    String id = contact.getStringValue("id");
                    String operation = contact.getStringValue("operation");
                    if ("ADD".equals(operation)) {
                        Contact c = contacts.get(id);
                        if (c == null) {
                            c = new Contact();
                            c.setId(id);
                            c.setObjectId(sdk.getUserId());
                            contacts.put(id, c);
                        }
                        if (starteds == null) {
                            starteds = new ArrayList<Contact>();
                        }
                        starteds.add(c);
                    } else if ("UPDATE".equals(operation)) {
                        Contact c = contacts.get(id);
                        if (c != null) {
                            if (changeds == null) {
                                changeds = new ArrayList<Contact>();
                            }
                            changeds.add(c);
                        }
                    } else if ("DELETE".equals(operation)) {
                        Contact c = contacts.remove(id);
                        if (c != null) {
                            if (removeds == null) {
                                removeds = new ArrayList<Contact>();
                            }
                            removeds.add(c);
                        }
                    }
                }
                }
                // The listener runs after the lock is released, in the fixed order added, updated,
                // deleted, and only for non-empty lists.
                if (listener != null) {
                    if (starteds != null && !starteds.isEmpty()) {
                        listener.onContactsAdded(starteds);
                    }
                    if (changeds != null && !changeds.isEmpty()) {
                        listener.onContactsUpdated(changeds);
                    }
                    if (removeds != null && !removeds.isEmpty()) {
                        listener.onContactsDeleted(removeds);
                    }
                }
            }
        }
    }

    /**
     * Merges a full list into the cache by adding unknown ids; contacts missing from the reply are
     * kept, not removed. With cache {a} and reply [b], the callback receives a and b in HashMap
     * order.
     */
    private void handleContactsResponse(Response response,
                                        final Callback<Collection<Contact>> callback) {
        if (response.getStatus() == Response.Status.SUCCESS) {
            // parse the contents of response
            ContentNode responseContent = response.getContent();
            if (responseContent != null) {
                // get the contacts list
                List<ContentNode> addressList = responseContent.getChildren("contacts");
                if (addressList != null) {
                synchronized (contacts) {
                for (ContentNode addressObj : addressList) {
                    String contactId = addressObj.getStringValue("id");
                    Contact contact = contacts.get(contactId);
                    // create new contact if needed
                    if (contact == null) {
                        contact = new Contact(sdk.getUserId(), contactId);
                        contacts.put(contactId, contact);
                    }
                }
                }
                }
            }
            // notify sync completed
            if (callback != null) {
                // The callback receives a snapshot of the map's values, so later cache changes do
                // not show through it.
                Collection<Contact> snapshot;
                synchronized (contacts) {
                    snapshot = new ArrayList<Contact>(contacts.values());
                }
                callback.onCompleted(snapshot);
            }

        } else {
            // Errors leave the cache unchanged and pass the server's code and message through.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }
}
