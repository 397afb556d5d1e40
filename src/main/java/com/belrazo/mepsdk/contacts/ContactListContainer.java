package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;

/** A contact picker: it tells its listener which contact the user picked. */
public interface ContactListContainer {

    interface ContactSelectionListener {
        void onWarningStateChanged(boolean isWarning);

        void onContactSelected(ContactInfo contactInfo);
    }

    void setContactSelectionListener(ContactSelectionListener listener);
}
