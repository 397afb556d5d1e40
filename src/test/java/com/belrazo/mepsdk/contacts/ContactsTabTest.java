package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The contacts tab (C3) through its presenter: the contact list loaded, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends OnStandInServer.AliceLoggedIn {
    @Test
    public void contactsAreLoaded() throws Exception {
        final AtomicReference<List<? extends BaseMember>> shown = new AtomicReference<>();
        ContactsPresenterImpl presenter = new ContactsPresenterImpl(null);
        presenter.initialize(null);
        presenter.onViewCreate(new ContactsView() {
            @Override
            public void setContactsAndSuggestions(List<? extends BaseMember> list, List<? extends BaseMember> suggestions) {
                if (list != null && !list.isEmpty()) {
                    shown.set(list);
                }
            }

            @Override
            public void onContactDetailsLoaded(List<? extends BaseMember> contacts) {
            }

            @Override
            public void onContactsAdded(List<? extends BaseMember> contacts) {
            }

            @Override
            public void onContactsRemoved(List<BaseMember> contacts) {
            }

            @Override
            public void removeContacts(List<? extends BaseMember> contacts) {
            }

            @Override
            public void appendContacts(List<BaseMember> contacts) {
            }

            @Override
            public void setSuggestedContacts(List<? extends BaseMember> contacts) {
            }

            @Override
            public void setListItems(List<? extends BaseMember> items) {
            }

            @Override
            public void resetContacts(List<BaseMember> contacts) {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        presenter.fetchAllContacts(ContactsContract.ContactType.ALL);

        assertEquals("bob@example.com", StandInServer.awaitSet(shown).get(0).getEmail());
        presenter.cleanup();
    }
}
