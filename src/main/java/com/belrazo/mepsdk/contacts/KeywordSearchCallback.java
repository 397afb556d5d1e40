/*
 * Base load callback that records a search's keyword and contact type when it is issued, so its
 * reply can detect newer searches.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.core.ContactsManager;

public abstract class KeywordSearchCallback implements ContactsManager.LoadCallback {

    String keyword;
    ContactsContract.ContactType contactType;

    public KeywordSearchCallback(String keyword, ContactsContract.ContactType contactType) {
        this.keyword = keyword;
        this.contactType = contactType;
    }

}
