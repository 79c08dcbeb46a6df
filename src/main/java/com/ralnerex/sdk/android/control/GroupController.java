package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.ContactGroup;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.ShowMode;

/**
 * Groups contacts for display: mode, lookup, membership, sorting and moves between groups.
 */
public interface GroupController {

    /**
     * Sets both modes in one call. getGroupMode reads back the first.
     */
    void setDisplayMode(GroupMode mode, ShowMode showMode);

    /**
     * Returns the current group mode the list of contacts is sorted with.
     *
     * @return Current group mode..
     * @see #setDisplayMode(com.ralnerex.sdk.domain.contact.GroupMode, com.ralnerex.sdk.domain.contact.ShowMode)
     */
    GroupMode getGroupMode();


    /**
     * Looks up by name alone. getContactByAccount narrows the lookup to one IM account.
     */
    Contact getContactByName(String contactName);

    /**
     * Returns a contact with the provided name on its account.
     *
     * @param accountName accountName of the contact to return.
     * @param account account for the accountName.
     *
     * @return contact found by the given account and accountName.
     */
    Contact getContactByAccount(String accountName, IMAccount account);



    /**
     * Same parameter types as ContactController.getOrCreateContact, whose third flag is named
     * addAsTemporary.
     */
    Contact getOrCreateContact(String contactName, IMAccount imAccount, boolean addAsRemote);

    /**
     * Deletes all contact groups for the given account.
     *
     * @param imAccount IM account, which's belonging groups have to be removed.
     */
    void removeAccountGroups(IMAccount imAccount);

    /**
     * Adds a contact to the current grouping structure.
     *
     * @param contact contact to be added to the current user's grouping structure.
     */
    void addToGroup(Contact contact);

    /**
     * Sorts all groups contacts.
     */
    void sortGroups();

    /**
     * Removes a contact from the current grouping structure.
     *
     * @param removableContact contact to be removed from the current user's grouping structure.
     */
    void removeFromGroup(Contact removableContact);

    /**
     * Moves the contact to another group.
     *
     * @param contact contact to be moved to another group.
     */
    void moveContact(Contact contact);

    /**
     * Returns a single ContactGroup, not a collection.
     */
    ContactGroup getGroupList();
}
