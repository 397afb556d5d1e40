package com.belrazo.mepsdk.contacts;

/**
 * <pre>
 * Define interface of contact related operations
 * </pre>
 */
public interface ContactsContract {
    /**
     * Scope of a contact load or search, mapped from the fragment's flags.
     */
    enum ContactType {
        ALL,
        EXTERNAL, // external user only
        INTERNAL // internal user only
    }
}
