package com.belrazo.binder.common.event;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/** Contacts picked on a screen, with the type that says what they were picked for. */
public class ContactsEvent {
    private final List<ContactInfo> contacts;
    private final int type;

    public ContactsEvent(List<ContactInfo> contacts, int type) {
        this.contacts = contacts;
        this.type = type;
    }

    public List<ContactInfo> getContacts() {
        return contacts;
    }

    public int getType() {
        return type;
    }
}
