package com.ralnerex.sdk.domain.contact.comparators;

import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Comparator;

/**
 * Orders contacts by user ID ignoring case, then by screen name ignoring case, then by IM type.
 * All three values must be non-null.
 */
public class EmailComparator implements Comparator<Contact> {

    @Override
    public int compare(final Contact contact1, final Contact contact2) {

        int result = contact1.getUserID().toLowerCase().compareTo(contact2.getUserID().toLowerCase());
        if (result == 0) {
            result = contact1.getScreenName().toLowerCase().compareTo(contact2.getScreenName().toLowerCase());
            if (result == 0) {
                result = contact1.getIMAccount().getIMType().compareTo(contact2.getIMAccount().getIMType());
            }
        }

        return result;
    }
}
