/*
 * Splits contacts by the name of their Group, ignoring case. Each child stores that name as its
 * user data, is labelled with it, and sorts among its siblings alphabetically ignoring case.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.util.SortedTreeSet;

import java.util.Comparator;

public class NameGrouper implements Grouper {

    /**
     * Sorts the contacts inside each child this grouper creates.
     */
    private Comparator<Contact> c;

    public NameGrouper(final Comparator<Contact> c) {
        if (c == null) {
            throw new IllegalArgumentException();
        }
        this.c = c;
    }

    @Override
    public final void group(final Contact contact, final SortedTreeSet<ContactGroup> children, final ContactGroup parent) {
        // Throws if the contact has no Group set.
        final String name = contact.getGroup().getName();
        for (final ContactGroup ch : children) {
            // "Friends" and "friends" land in the same child.
            if (((String) ch.getUserData()).toLowerCase().equals(name.toLowerCase())) {
                ch.addContact(contact);
                return;
            }
        }
        // The child is labelled with the spelling of the first contact that needed it. Its user
        // data is set before mergeInto because the sorted children set compares on it.
        final ContactGroup group = new ContactGroup(name, c, parent);
        group.setUserData(name);
        parent.mergeInto(group);
        group.addContact(contact);
    }

    @Override
    public int compare(ContactGroup group, ContactGroup group2) {
        String data1 = ((String) group.getUserData()).toLowerCase();
        String data2 = ((String) group2.getUserData()).toLowerCase();
        return data1.compareTo(data2);
    }

    @Override
    public final void populate(final ContactGroup parent) {
        // groups don't need populating. nothing to do here.
    }

}
