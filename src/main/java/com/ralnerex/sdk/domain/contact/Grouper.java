/*
 * Splits a ContactGroup: group places a contact into a matching child, populate pre-creates
 * children, and compare orders siblings.
 */
package com.ralnerex.sdk.domain.contact;

import com.ralnerex.sdk.util.SortedTreeSet;

import java.util.Comparator;

public interface Grouper extends Comparator<ContactGroup> {

    void group(final Contact contact, final SortedTreeSet<ContactGroup> children, final ContactGroup parent);
    void populate(final ContactGroup parent);

}
