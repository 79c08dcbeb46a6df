/*
 * Sorts contacts into two child nodes, one for ONLINE and one for OFFLINE. initGroups creates both
 * nodes up front, so groupContact normally finds an existing node and creates one only when the
 * matching node is absent. Every status other than OFFLINE is treated as online.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.util.TreeSet;

import java.util.Comparator;

public class OnlineOfflineGrouper implements Grouper {

    private Comparator<Contact> comparator;

    public OnlineOfflineGrouper(Comparator<Contact> comparator) {
        if (comparator == null) {
            throw new IllegalArgumentException();
        }
        this.comparator = comparator;
    }

    public void initGroups(ContactGroupNode parent) {
        // Both nodes are created while still empty, so each section exists before any contact
        // arrives.
        OnlineStatus s = OnlineStatus.ONLINE;
        ContactGroupNode n = new ContactGroupNode(s.getName(), comparator, parent);
        n.setGroupIdentity(s);
        parent.addGroup(n);

        s = OnlineStatus.OFFLINE;
        ContactGroupNode offlineNode = new ContactGroupNode(s.getName(), comparator, parent);
        offlineNode.setGroupIdentity(s);
        parent.addGroup(offlineNode);
    }

    public void groupContact(Contact c, TreeSet<ContactGroupNode> groups, ContactGroupNode parent) {
        OnlineStatus s;
        // Any status other than OFFLINE, including null, maps to ONLINE.
        if (c.getStatus() == OnlineStatus.OFFLINE) {
            s = OnlineStatus.OFFLINE;
        } else {
            s = OnlineStatus.ONLINE;
        }
        for (ContactGroupNode n : groups) {
            OnlineStatus gs = (OnlineStatus) n.getGroupIdentity();
            if (gs == s) {
                n.add(c);
                return;
            }
        }
        ContactGroupNode n = new ContactGroupNode(s.getName(), comparator, parent);
        n.setGroupIdentity(s);
        parent.addGroup(n);
        n.add(c);
    }

    // we basically want our order "online", "offline"
    public int compare(ContactGroupNode obj1, ContactGroupNode obj2) {
        OnlineStatus o1 = (OnlineStatus) obj1.getGroupIdentity();
        OnlineStatus o2 = (OnlineStatus) obj2.getGroupIdentity();

        // ONLINE against OFFLINE gives -1 and equal identities give 0. Every other pair, including
        // OFFLINE against ONLINE, gives 1, so ONLINE sorts first.
        if (o1 == OnlineStatus.ONLINE && o2 == OnlineStatus.OFFLINE) {
            return -1;
        } else if (o1 == o2) {
            return 0;
        }
        return 1;
    }
}
