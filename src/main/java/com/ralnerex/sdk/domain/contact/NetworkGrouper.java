/*
 * Splits contacts by their IMAccount. Each child stores the account as its user data and is
 * labelled with the account's name. Children are created only when a contact needs one, and
 * siblings sort by account type.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.util.SortedTreeSet;

import java.util.Comparator;

public class NetworkGrouper implements Grouper {

    private Comparator<Contact> c;

    public NetworkGrouper(final Comparator<Contact> c) {
        if (c == null) {
            throw new IllegalArgumentException();
        }
        this.c = c;
    }

    @Override
    public final void group(final Contact contact, final SortedTreeSet<ContactGroup> children, final ContactGroup parent) {
        final IMAccount account = contact.getAccount();
        for (final ContactGroup ch : children) {
            // Compares by reference, not equals, so only the same IMAccount instance reuses a
            // child.
            if ((IMAccount) ch.getUserData() == account) {
                ch.addContact(contact);
                return;
            }
        }

        final ContactGroup group = new ContactGroup(account.getName(), c, parent);
        // Set before mergeInto, because inserting into the sorted children set calls compare,
        // which reads this value.
        group.setUserData(account);
        parent.mergeInto(group);
        group.addContact(contact);
    }

    @Override
    public int compare(ContactGroup group, ContactGroup group2) {
        IMAccount account1 = ((IMAccount) group.getUserData());
        IMAccount account2 = ((IMAccount) group2.getUserData());
        // Only the account type is compared, so two accounts of the same type compare as 0.
        return account1.getType().compareTo(account2.getType());
    }

    @Override
    public final void populate(final ContactGroup parent) {
        // groups don't need populating. nothing to do here.
        // network group is populated on demand
    }

}
