package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.ContactGroupNode;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.ShowMode;

public interface ContactModelControl {

    void add(final Contact contact);
    
    void clear();

    /**
     * Finds and returns the contact given its screen name and account
     *
     * @param buddyScreenName the screen name of the contact
     * @param account the account of the contact
     * @return the contact object or null if not found
     */
    Contact findContact(final String buddyScreenName, final IMAccount account);

    /**
     * Retrieve currently loaded ContactGroupNode
     * @return ContactGroupNode
     */
    ContactGroupNode getContacts();

    GroupMode getGroupMode();

    ShowMode getShowMode();

    void remove(final Contact contact);

    /**
     * Removed all contacts from the given account
     *
     * @param account the account
     */
    void removeAllContacts(IMAccount account);

    void sortContacts(final GroupMode groupMode, final ShowMode showMode);

    void update(final Contact contact);
}
