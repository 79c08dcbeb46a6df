/*
 * Orders contacts by display name, then by name, then by account type; each later key is used only
 * when the earlier ones tie.
 */
package com.ralnerex.sdk.domain.contact.comparator;

import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Comparator;

public class ScreenNameComparator implements Comparator<Contact> {

    @Override
    public int compare(final Contact contact1, final Contact contact2) {

        // Lowercasing both sides makes case not count, so "amy" sorts before "Ben". A null display
        // name or name throws NullPointerException.
        int result = contact1.getDisplayName().toLowerCase().compareTo(contact2.getDisplayName().toLowerCase());
        if (result == 0) {
            result = contact1.getName().toLowerCase().compareTo(contact2.getName().toLowerCase());
            if (result == 0) {
                result = contact1.getAccount().getType().compareTo(contact2.getAccount().getType());
            }
        }

        return result;
    }
}
