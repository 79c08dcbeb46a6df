/*
 * Splits contacts into child nodes keyed by their group's name, compared without regard to case. A
 * node is created the first time a name is seen, and each new node sorts its contacts with the
 * comparator given at construction.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.util.TreeSet;

import java.util.Comparator;

public class GroupGrouper implements Grouper {

    private Comparator<Contact> comparator;

    public GroupGrouper(Comparator<Contact> comparator) {
        if (comparator == null) {
            throw new IllegalArgumentException();
        }
        this.comparator = comparator;
    }

    public void initGroups(ContactGroupNode parent) {
    }

    public void groupContact(Contact c, TreeSet<ContactGroupNode> groups, ContactGroupNode parent) {
        // Because matching ignores case, a contact in group "Work" joins an existing "work" node
        // instead of creating a second one.
        String g = c.getGroup().getName();
        for (ContactGroupNode n : groups) {
            String cg = (String) n.getGroupIdentity();
            if (cg.toLowerCase().equals(g.toLowerCase())) {
                n.add(c);
                return;
            }
        }
        ContactGroupNode n = new ContactGroupNode(g, comparator, parent);
        n.setGroupIdentity(g);

        // The node is registered before the contact is added, so addGroup can first apply the
        // tree's later groupers to it and the contact is then routed through them.
        parent.addGroup(n);

        n.add(c);
    }

    public int compare(ContactGroupNode obj1, ContactGroupNode obj2) {
        String o1 = (String) obj1.getGroupIdentity();
        String o2 = (String) obj2.getGroupIdentity();
        // Orders group nodes alphabetically by their lower-cased names.
        int groupDiff = o1.toLowerCase().compareTo(o2.toLowerCase());

        return groupDiff;
    }
}
