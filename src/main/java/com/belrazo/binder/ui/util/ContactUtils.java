/*
 * Builds an insert intent for a new raw contact, fills in only the parts the card has, and starts
 * the activity that shows it to the user.
 */
package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import ezvcard.VCard;

/**
 * Contacts a chat shares.
 */
public class ContactUtils {

    /** Opens the device's new-contact screen filled from the card. */
    public static void saveContact(FragmentActivity activity, VCard card) {
        if (activity == null || card == null) {
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // A card with no formatted name leaves the name field blank.
        if (card.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, card.getFormattedName().getValue());
        }
        if (!card.getEmails().isEmpty()) {
            // Only the first e-mail and, below, the first phone number are passed; the card's
            // others are dropped.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.getEmails().get(0).getValue());
        }
        if (!card.getTelephoneNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.getTelephoneNumbers().get(0).getText());
        }
        activity.startActivity(intent);
    }
}
