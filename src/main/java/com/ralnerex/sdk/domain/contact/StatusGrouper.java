/*
 * Splits contacts into exactly two buckets, online and offline, and treats every status other than
 * OFFLINE as online. populate creates both children up front, so both exist even when empty.
 * compare puts the online child before the offline one.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.util.SortedTreeSet;

import java.util.Comparator;

public class StatusGrouper implements Grouper {

    private Comparator<Contact> c;

    public StatusGrouper(final Comparator<Contact> c) {
        if (c == null) {
            throw new IllegalArgumentException();
        }
        this.c = c;
    }

    @Override
    public final void group(final Contact contact, final SortedTreeSet<ContactGroup> children, final ContactGroup parent) {
        // Any status except OFFLINE is filed under the ONLINE child.
        OnlineStatus status = OnlineStatus.ONLINE;
        if (contact.getStatus() == OnlineStatus.OFFLINE) {
            status = OnlineStatus.OFFLINE;
        }

        for (final ContactGroup ch : children) {
            if ((OnlineStatus) ch.getUserData() == status) {
                ch.addContact(contact);
                return;
            }
        }

        // Creates the bucket only when no child holds this status yet.
        final ContactGroup group = new ContactGroup(status.getName(), c, parent);
        group.setUserData(status);
        parent.mergeInto(group);
        group.addContact(contact);
    }

    @Override
    public int compare(ContactGroup v1, ContactGroup v2) {
        final OnlineStatus status1 = (OnlineStatus) v1.getUserData();
        final OnlineStatus status2 = (OnlineStatus) v2.getUserData();

        // ONLINE against OFFLINE gives -1 and equal statuses give 0. Every other pair gives 1, so
        // OFFLINE against ONLINE gives 1.
        if (status1 == OnlineStatus.ONLINE && status2 == OnlineStatus.OFFLINE) {
           return -1;
        } else if (status1 == status2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final void populate(final ContactGroup parent) {
        /*
         * create the online and the offline group right away, without contacts,
         * so that both always exist.
         */
        ContactGroup group = new ContactGroup(OnlineStatus.ONLINE.getName(), c, parent);
        // The user data must be set before mergeInto, because the children set orders children
        // with compare, which reads it.
        group.setUserData(OnlineStatus.ONLINE);
        parent.mergeInto(group);
        group = new ContactGroup(OnlineStatus.OFFLINE.getName(), c, parent);
        group.setUserData(OnlineStatus.OFFLINE);
        parent.mergeInto(group);
    }

}
