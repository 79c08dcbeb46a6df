package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEventListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

public interface ContactControl {

    void acceptContact(Contact contact, boolean addToContactList);

    /**
     * Adds a new contact to the list of contacts
     *
     * @param group the group, it can be NULL or "default" for no group
     */
    void addContact(IMAccount account, String screenName, String group);

    void addContactAddRequest(final Contact contact);

    /**
     * Blocks certain contact in a certain account.
     *
     * @param contactToAdd the contact to be blocked
     */
    void block(Contact contactToAdd);

    /**
     * @return the contact model
     */
    ContactModelControl getContactModelControl();

    void notifyStateChanged(ContactEvent contactEvent);

    /**
     * Register a listener for the Contact events.
     */
    void registerListener(ContactEventListener listener);

    void removeContact(Contact contact);

    /**
     * Request the DP of a contact.
     *
     * @param contact the contact to request image from
     */
    void requestDisplayPicture(Contact contact);

    Contact retrieveContactAddRequest();

    Contact retrieveContactFromModel(String screenName, IMAccount account, boolean createIfNotEsists);

    void setScreenForContact(Contact contact, String newScreenName);

    /**
     * Unblocks certain contact in a certain account.
     *
     * @param contactToAdd the contact to be unblocked
     */
    void unblock(Contact contactToAdd);

    void unregisterListener(ContactEventListener listener);

    void unregisterListeners();
}
