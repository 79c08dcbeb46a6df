package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Contact operations. Grouping is reached through getGroupController rather than declared here.
 */
public interface ContactController {

    /**
     * The group controller also has a getOrCreateContact with the same parameter types.
     */
    GroupController getGroupController();

    /**
     * Same parameter types as GroupController.getOrCreateContact, but there the third flag is
     * named addAsRemote.
     */
    Contact getOrCreateContact(String userName, IMAccount account, boolean addAsTemporary);

    /**
     * Adds a new contact with the user name of the given account and an optional alias.
     *
     * @param account IM account to add the contact to.
     * @param userName contact user name to be added.
     * @param alias an optional alias for the contact to be added.
     */
    void addContactByAccount(IMAccount account, String userName, String alias);

    /**
     * Removes the contact from the list.
     *
     * @param contact a contact to be removed.
     */
    void removeContact(Contact contact);

    /**
     * Answers a contact's add request.
     *
     * @param contact Contact that asked to be added
     * @param block   Whether to allow (true) or block (false) the Contact
     */
    void setContactVisible(Contact contact, boolean block);

    /**
     * Blocks a contact.
     */
    void blockContact(Contact contact);

    /**
     * Unblocks a contact which has been blocked.
     */
    void unblockContact(Contact contact);

    /**
     * Queues a contact's new add request, handed out by getSelectedContact.
     */
    void addNewContact(Contact contact);

    /**
     * Renames the given contact.
     *
     * @param contact contact to assign new name to.
     */
    void renameContact(Contact contact);

    /**
     * Returns the currently selected contact to perform the corresponding actions.
     *
     * @return the currently selected contact.
     * @brief Returns the currently selected contact.
     */
    Contact getSelectedContact();

    /**
     * Pairs with removeContactListener. Listeners take ContactEvent through onContactEvent.
     */
    void addContactListener(ContactListener contactListener);
    void removeContactListener(ContactListener contactListener);

    /**
     * Takes no arguments, so it drops every contact listener at once.
     */
    void clearListeners();

    /**
     * Public, so any holder of this controller can publish a ContactEvent.
     */
    void fireContactEvent(ContactEvent contactEvent);
}
