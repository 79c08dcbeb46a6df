/*
 * Puts contacts into one child node per IMAccount object. Each node is named after the account's
 * user and ordered by the account's IM type. No nodes exist until a contact needs one.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.util.TreeSet;

import java.util.Comparator;

public class SessionGrouper implements Grouper {

    private Comparator<Contact> comparator;

    public SessionGrouper(Comparator<Contact> comparator) {
        if (comparator == null) {
            throw new IllegalArgumentException();
        }
        this.comparator = comparator;
    }

    public void initGroups(ContactGroupNode parent) {
    }

    @SuppressWarnings("unchecked")
    public void groupContact(Contact c, TreeSet<ContactGroupNode> groups, ContactGroupNode parent) {
        IMAccount imAccount = c.getIMAccount();
        for (ContactGroupNode n : groups) {
            IMAccount gs = (IMAccount) n.getGroupIdentity();
            // Matching is by reference, so two distinct IMAccount objects for the same account get
            // separate nodes.
            if (gs == imAccount) {
                n.add(c);
                return;
            }
        }
        // The node shows the account's user as its name, while its identity is the account object
        // itself.
        ContactGroupNode n = new ContactGroupNode(imAccount.getUser(), comparator, parent);
        n.setGroupIdentity(imAccount);
        parent.addGroup(n);
        n.add(c);
    }

    @SuppressWarnings("unchecked")
    public int compare(ContactGroupNode obj1, ContactGroupNode obj2) {
        IMAccount o1 = (IMAccount) obj1.getGroupIdentity();
        IMAccount o2 = (IMAccount) obj2.getGroupIdentity();
        // Accounts that share an IM type compare as 0 here.
        int providerDiff = o1.getIMType().compareTo(o2.getIMType());

        return providerDiff;
    }
}
