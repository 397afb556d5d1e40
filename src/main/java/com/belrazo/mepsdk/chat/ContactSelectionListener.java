/*
 * Lets a caller register a callback that receives the list of contacts the user selected.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactSelectionListener {
    void setCallback(ContactsCallback callback);

    interface ContactsCallback {
        void onContactsSelected(List<ContactInfo> contacts);
    }
}
