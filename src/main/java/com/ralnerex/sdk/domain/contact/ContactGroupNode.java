package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.comparators.EmailComparator;
import com.ralnerex.sdk.domain.contact.comparators.ScreennameComparator;
import com.ralnerex.util.TreeSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A node in the contact tree. A leaf holds contacts. A node that has been grouped holds only child
 * nodes, one level per grouper applied.
 */
public class ContactGroupNode {

    protected Grouper grouper;

    protected ContactGroupNode parent;

    // the children contacts of this node; only found in leaf nodes;
    // kept sorted by the node's comparator
    protected final TreeSet<Contact> contacts;

    // the groupers applied to this ContactGroupNode tree, in the order they were added
    protected List<Grouper> groupers;

    /* Group specific identity */
    private Object groupIdentity;

    // children contact group nodes of this collection node
    // (only found in non-leaf nodes)
    private TreeSet<ContactGroupNode> contactGroupChildren;

    /* Display name of this node */
    private String name;
    
    /**
     * A root node with no name and no parent, sorted by screen name.
     */
    public ContactGroupNode() {
        this(null, new ScreennameComparator(), null);
    }

    public ContactGroupNode(String theName, Comparator<Contact> comparator, ContactGroupNode parent) {
        this.name = theName;
        this.parent = parent;
        this.contacts = new TreeSet<Contact>(comparator);
        groupers = new ArrayList<Grouper>();
    }

    /**
     * Makes this node a leaf again and drops all child nodes.
     */
    public synchronized void clear() {
        contacts.clear();
        groupers.clear();
        grouper = null;
        groupIdentity = null;
        contactGroupChildren = null;
    }

    public synchronized ContactGroupNode getParent() {
        return parent;
    }

    /**
     * Get an integer that represents how many levels deep this node is nested.
     *
     * @return the indent level
     */
    public synchronized int getIndentLevel() {
        // Counts ancestors other than the root, e.g. a child of the root gives 0 and a grandchild
        // gives 1.
        int retVal = 0;
        ContactGroupNode currentParent = parent;
        while (currentParent != null && currentParent.parent != null) {
            retVal++;
            currentParent = currentParent.parent;
        }
        return retVal;
    }

    /**
     * Leaf nodes return an empty list.
     */
    public synchronized List<ContactGroupNode> contactGroupChildren() {
        if (contactGroupChildren == null) {
            return new ArrayList<ContactGroupNode>(0);
        } else {
            List<ContactGroupNode> v = new ArrayList<ContactGroupNode>(contactGroupChildren.size());
            for (ContactGroupNode cgn : contactGroupChildren) {
                v.add(cgn);
            }
            return v;
        }
    }

    /**
     * Only contacts held directly by this node; grouped nodes return an empty list.
     */
    public synchronized List<Contact> contacts() {
        List<Contact> v = new ArrayList<Contact>();
        contacts.elements(v);
        return v;
    }

    /**
     * Collects the contacts of every leaf below this node.
     */
    public synchronized List<Contact> allContacts() {
        List<Contact> v = new ArrayList<Contact>();
        fillContacts(v);
        return v;
    }

    public synchronized int size() {
        // Counts contacts for a leaf and direct child nodes otherwise, not everything below.
        return isLeafNode() ? contacts.size() : contactGroupChildren.size();
    }

    private synchronized void fillContacts(List<Contact> v) {
        if (isLeafNode()) {
            contacts.elements(v);
        } else {
            for (ContactGroupNode cgn : contactGroupChildren) {
                cgn.fillContacts(v);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void addGroup(ContactGroupNode node) {

        // need to make sure that the new group node knows about all of the groups
        // that this group tree is using
        for (int i = 1; i < groupers.size(); ++i) {
            node.group(groupers.get(i));
        }
        contactGroupChildren.add(node);
    }

    /** Main method to group this node.
     *
     * @param grouper the grouper to apply
     */
    public synchronized void group(Grouper grouper) {
        // Recorded at every level, so each node's list shows the groupers below its level.
        groupers.add(grouper);

        // if we haven't grouped yet or this is the first time, then go through and add
        // the groupers to the contactGroupChildren
        if (this.grouper == null) {
            // Must be set before the loop: once this node is no longer a leaf, moving a contact
            // searches the child nodes and leaves this set alone while it is being iterated.
            this.grouper = grouper;
            // The children set must exist before initGroups, because addGroup adds into it.
            contactGroupChildren = new TreeSet<ContactGroupNode>(grouper);
            grouper.initGroups(this);
            for (Contact c : contacts) {
                grouper.groupContact(c, contactGroupChildren, this);
            }
            // Contacts now live in the child leaves only.
            contacts.clear();
        } else {
            // go through all of the child contact group nodes and add this most recent grouper to
            // them
            for (ContactGroupNode n : contactGroupChildren) {
                // Later groupers are passed down, so only the deepest nodes end up holding
                // contacts.
                n.group(grouper);
            }
        }
    }

    public synchronized boolean isLeafNode() {
        return grouper == null;
    }

    public synchronized void add(Contact contact) {

        // A contact belongs to one leaf at a time and is taken out of its old node first.
        if (contact.getParent() != null) {
            contact.getParent().remove(contact);
        }
        if (isLeafNode()) {
            contacts.add(contact);
            contact.setParentGroupNode(this);
        } else {
            // The grouper picks or creates the child node, which then adds the contact.
            grouper.groupContact(contact, contactGroupChildren, this);
        }
    }

    public synchronized boolean remove(Contact contact) {
        boolean removed = removeHelper(contact);
        return removed;
    }

    @SuppressWarnings("unchecked")
    protected boolean removeHelper(Contact contact) {
        // A null contact counts as removed.
        if (contact == null) {
            return true;
        }

        boolean removed = false;

        // Searches the children depth-first and stops at the first removal.
        if (!isLeafNode()) {
            Iterator iterator = contactGroupChildren.iterator();
            while (iterator.hasNext()) {
                ContactGroupNode n = (ContactGroupNode) iterator.next();
                removed = n.remove(contact);
                if (removed) {
                    break;
                }
            }
        } else {
            removed = contacts.remove(contact);
            if (removed) {
                // is this really the best choice?
                // what if the contact is still in other parts of the tree
                contact.setParentGroupNode(null);
            }
        }
        return removed;
    }

    /**
     * Find contact
     * @param userID the user id
     * @param network the network
     * @return the contact, null if not found
     */
    public synchronized Contact find(String userID, IMAccount network) {
        // The account must be equal and the user ID matches ignoring case, as in Contact.equals.
        // userID must not be null.
        if (isLeafNode()) {
            for (Contact c : contacts) {
                if (c.getIMAccount().equals(network) && c.getUserID().toLowerCase().equals(userID.toLowerCase())) {
                    return c;
                }
            }
            return null;
        } else {
            Contact c = null;
            for (ContactGroupNode n : contactGroupChildren) {
                c = n.find(userID, network);
                if (c != null) {
                    break;
                }
            }
            return c;
        }
    }


    /**
     * Return a Contact's name based on this node's Comparator
     *
     * @param contact the contact to evaluate
     * @return the contact's display name
     */
    public synchronized String getContactName(Contact contact) {

        String contactName = null;
        // The name follows the sort key. Any other comparator gives null.
        Comparator<? super Contact> c = contacts.getComparator();

        if (c instanceof EmailComparator) {
            contactName = contact.getUserID();
        } else if (c instanceof ScreennameComparator) {
            contactName = contact.getScreenName();
        }

        return contactName;
    }

    @Override
    public synchronized String toString() {
        return name;
    }

    public synchronized Object getGroupIdentity() {
        return groupIdentity;
    }

    public synchronized void setGroupIdentity(Object groupIdentity) {
        this.groupIdentity = groupIdentity;
    }

    /**
     * Counts the nodes and contacts below this node, e.g. a root with two leaf groups of 3 and 2
     * contacts gives 3 + 2 + 2 = 7.
     */
    public synchronized int getTotalChildren(boolean all) {
        int childCount = 0;

        if (!this.isLeafNode()) {
            for (ContactGroupNode n : contactGroupChildren) {
                childCount += n.getTotalChildren(all);
            }
        }
        childCount += size();

        return childCount;
    }

    public synchronized void setParent(ContactGroupNode parent) {
        this.parent = parent;
    }
}
