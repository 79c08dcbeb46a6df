/*
 * Builds a tree of contact groups that regroups itself as groupers are added. A node with no
 * grouper is a leaf and holds contacts in a set sorted by its comparator. The first grouper added
 * to a node turns it into an inner node: the grouper creates child groups, ordered by the grouper
 * itself, and the node's contacts move into them. The remaining groupers are handed down through
 * mergeInto, so each new child is split at the next level. Contacts live only in leaves, and
 * lookups, removals and collection recurse through the children.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.comparator.ScreenNameComparator;
import com.ralnerex.sdk.util.SortedTreeSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ContactGroup {

    protected ContactGroup parent;
    private String name;
    private Object userData;
    /**
     * Null until the first grouper is added; it is then sorted by that grouper's compare.
     */
    private SortedTreeSet<ContactGroup> children;
    protected final SortedTreeSet<Contact> contacts;
    /**
     * Every grouper added to this node, in order. Index 0 split this node and the rest split
     * deeper levels.
     */
    protected List<Grouper> groupers;
    /**
     * Null means this node is a leaf.
     */
    protected Grouper grouper;


    /**
     * Creates an unnamed root with no parent, whose contacts are sorted by screen name.
     */
    public ContactGroup() {
        this(null, new ScreenNameComparator(), null);
    }

    public ContactGroup(String name, Comparator<Contact> contactComparator, ContactGroup parent) {
        this.name = name;
        this.parent = parent;
        contacts = new SortedTreeSet<Contact>(contactComparator);
        groupers = new ArrayList<Grouper>();
    }

    /**
     * Recursively collects contacts and adds them to the specified list.
     *
     * @param tmp List into which to copy contacts
     */
    private synchronized void collectContacts(final List<Contact> tmp) {
        if (isLeaf()) {
            contacts.copyTo(tmp);
        }
        else {
            for (final ContactGroup contactGroup : children) {
                contactGroup.collectContacts(tmp);
            }
        }
    }

    /**
     * A null contact counts as removed and returns true. In an inner node the search stops at the
     * first child that removed the contact.
     */
    private boolean removeContact(final Contact contact) {
        boolean removed = true;
        if (contact != null) {
            removed = false;
            if (isLeaf()) {
                if ((removed = contacts.remove(contact)) == true) {
                    contact.setContactGroup(null);
                }
            }
            else {
                for (final ContactGroup contactGroup : children) {
                    if ((removed = contactGroup.removeContactRecursive(contact)) == true) {
                        break;
                    }
                }
            }
        }
        return removed;
    }

    private synchronized boolean isLeaf() {
        return (grouper == null);
    }

    /**
     * Finds the Contact with the specified identifying account and name among the contacts
     * this group contains, stopping at the first match.
     *
     * @param name    Name of contact to find, relative to the provided identifying account.
     * @param account IMAccount
     * @return Contact with matching identifying account and name, or null if not found
     */
    public final synchronized Contact findContact(final String name, final IMAccount account) {
        // Matches the account with equals and the name ignoring case, searching children
        // depth-first in sibling order. The name must not be null.
        Contact contact = null;
        if (isLeaf()) {
            for (final Contact tmp : contacts) {
                if (tmp.getAccount().equals(account)) {
                    if (tmp.getName().toLowerCase().equals(name.toLowerCase())) {
                        contact = tmp;
                        break;
                    }
                }
            }
        }
        else {
            for (final ContactGroup tmp : children) {
                if ((contact = tmp.findContact(name, account)) != null) {
                    break;
                }
            }
        }

        return contact;
    }

    /**
     * Resets this ContactGroup to default state: clears out all the contacts, the groupers,
     * the child groups and the user data.
     */
    public final synchronized void clear() {
        // Afterwards the node is a leaf again, so later contacts are stored directly here.
        contacts.clear();
        groupers.clear();
        grouper = null;
        userData = null;
        children = null;
    }

    public final synchronized void addContact(final Contact contact) {
    	// Each contact sits in at most one leaf. Moving it, for example after its status changes,
    	// first removes it from its old leaf so it never appears twice.
    	if (contact.getContactGroup() != null) {
    		contact.getContactGroup().removeContactRecursive(contact);
    	}
        if (isLeaf()) {
            contacts.add(contact);
            contact.setContactGroup(this);
        }
        else {
            // The grouper finds or creates the matching child, and that child's addContact repeats
            // this step one level down.
            grouper.group(contact, children, this);
        }
    }

    /**
     * Example: with groupers [status, name] on the root, each new status child receives the name
     * grouper and is split by group name. The child's user data must already be set, because
     * adding it to the sorted children set calls the grouper's compare.
     */
    final void mergeInto(final ContactGroup other) {
        // the first grouper is the one that created this child, so only the rest are passed on
        for (int i = 1; i < groupers.size(); i++) {
            other.addGrouper(groupers.get(i));
        }

        children.add(other);
    }

    public final synchronized void addGrouper(final Grouper grouper) {
        groupers.add(grouper);
        if (this.grouper == null) {
            this.grouper = grouper;
            // populate may create children up front, as the status grouper does for online and
            // offline.
            children = new SortedTreeSet<ContactGroup>(grouper);
            grouper.populate(this);
            // Existing contacts are redistributed into child leaves; the local set is then emptied
            // because an inner node keeps no contacts of its own.
            for (final Contact contact : contacts) {
                grouper.group(contact, children, this);
            }
            contacts.clear();
        }
        else {
            // Applies the additional grouper one level down, to every existing child.
            for (final ContactGroup contactGroup : children) {
                contactGroup.addGrouper(grouper);
            }
        }
    }

    public final synchronized void setUserData(final Object userData) {
        this.userData = userData;
    }

    /**
     * Returns a copy, which is empty for a leaf.
     */
    public final synchronized List<ContactGroup> getChildren() {
        List<ContactGroup> tmp;
        if (children == null) {
            tmp = new ArrayList<ContactGroup>(0);
        }
        else {
            tmp = new ArrayList<ContactGroup>(children.size());
            for (final ContactGroup contactGroup : children) {
                tmp.add(contactGroup);
            }
        }
        return tmp;
    }

    public final synchronized boolean removeContactRecursive(final Contact contact) {
        return removeContact(contact);
    }

    /**
     * Returns only this node's own contacts, which is empty for an inner node; getAllContacts
     * gathers them from the leaves.
     */
    public final synchronized List<Contact> getContacts() {
        final List<Contact> tmp = new ArrayList<Contact>();
        contacts.copyTo(tmp);
        return tmp;
    }

    public final synchronized List<Contact> getAllContacts() {
        final List<Contact> tmp = new ArrayList<Contact>();
        collectContacts(tmp);
        return tmp;
    }

    public final synchronized Object getUserData() {
        return userData;
    }

    @Override
    public final synchronized String toString() {
        return name;
    }
}
