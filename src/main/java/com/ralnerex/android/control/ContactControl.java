/*
 * Keeps the contacts in a grouped ContactGroup plus a HashSet used for membership checks, and
 * reports changes to ContactListeners as ContactEvents. Both structures are read and changed under
 * this object's monitor, and events go out after the lock is released, usually queued on the push
 * executor. Add, remove, block, unblock, visibility and detail requests are handed to the network
 * executor as task objects. Those tasks call back into dispatchEvent, addToGroup and
 * removeFromGroup. A separate queue with its own lock holds incoming add requests until
 * getSelectedContact polls them.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.control.handlers.AccountContactHandler;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent.Type;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.GroupController;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.ContactGroup;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.Grouper;
import com.ralnerex.sdk.domain.contact.ShowMode;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public final class ContactControl extends ListenerRegistry<ContactListener> implements ContactController, GroupController {
    /**
     * One event instance, reused for every addToGroup notification.
     */
    private final ContactEvent contactAddedEvent = new ContactEvent(Type.CONTACT_ADDED);
    final AppControl sdk = AppControl.getInstance2();
    /**
     * Grouped contacts. Replaced only in resetState and rebuilt in place by regroup.
     */
    private ContactGroup contactList;
    /**
     * FIFO of contacts from addNewContact, locked on itself rather than on this control.
     */
    private final Queue<Contact> addRequestQueue = new LinkedList<Contact>();
    /**
     * Lets getContactByAccount test membership before searching the groups. addToGroup,
     * removeFromGroup, removeAccountGroups and resetState update it together with contactList.
     */
    private Set<Contact> contactSet;
    /**
     * Modes of the current grouping, which regroup compares against to skip unneeded rebuilds.
     */
    private GroupMode groupMode;
    private ShowMode showMode;

    /**
     * Starts empty, with online/offline grouping and screen-name ordering, and forces a first
     * build.
     */
    public ContactControl() {
        resetState(GroupMode.ONLINEOFFLINE, ShowMode.SCREENNAME);
    }

    /**
     * With syncSend, listeners run on the calling thread before this returns. Otherwise the task
     * goes to the push executor, and a rejection or IllegalStateException drops the event without
     * notice.
     */
    final void dispatchEvent(ContactEvent contactEvent, boolean syncSend) {
        ContactEventDispatchTask task = new ContactEventDispatchTask(this, contactEvent);

        if (syncSend) {
            task.run();
        } else {
            try {
                AppControl.getInstance2().getPushExecutor().execute(task);
            } catch (IllegalStateException | RejectedExecutionException e) {
                // executor rejected the task; the event is dropped
            }
        }
    }

  /**
  * Regrouping based on GroupMode and ShowMode parameters.
  * 
  * @param forceGroupRecreation
  *          Use this to force regeneration of grouping structure, otherwise it
  *          will only happen if necessary (i.e. the modes changed).
  */
  private void regroup(GroupMode groupMode, ShowMode showMode, boolean forceGroupRecreation) {
    // Modes are compared by reference, so setDisplayMode with the current modes does nothing.
    if (forceGroupRecreation || (this.groupMode != groupMode) || (this.showMode != showMode)) {

      final Comparator<Contact> contactComparator = showMode.getComparator();
      Grouper grouper;
      try {
        // The grouper is built reflectively through a constructor that takes a Comparator. If that
        // fails, the trace is printed and the old grouping and modes stay in place.
        grouper = groupMode.getGrouperClass().getConstructor(Comparator.class).newInstance(contactComparator);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      // recreate structure
      synchronized (this) {
        // Contacts are taken before the clear and re-added one by one once the new grouper is
        // installed, all while holding the lock.
        final List<Contact> contacts = contactList.getAllContacts();
        contactList.clear();
        contactList.addGrouper(grouper);
        for (Contact contact : contacts) {
          contactList.addContact(contact);
        }

        // Modes are stored only after a successful rebuild, inside the same lock.
        this.groupMode = groupMode;
        this.showMode = showMode;
      }
      // A rebuild is announced as CONTACT_ADDED, queued asynchronously.
      dispatchEvent(new ContactEvent(Type.CONTACT_ADDED), false);
    }
  }

    /**
     * Swaps in empty collections, dropping every contact, then forces a rebuild with the given
     * modes.
     */
    private void resetState(GroupMode groupMode, ShowMode showMode) {
        synchronized (this) {
            this.contactList = new ContactGroup();
            this.contactSet = new HashSet<Contact>();
        }
        regroup(groupMode, showMode, true);
    }

    @Override
    public Contact getContactByName(String str) {
        Contact contact = null, ret = null;

        if (str == null) throw new IllegalArgumentException("contactString must be provided!");

        String[] splits = str.split("\ufffd");

        if (splits.length == 2) {
            IMAccount account = IMAccountFactory.findAccount(splits[0]);
            if (account != null) {
                contact = new Contact(account, splits[1]);
            }
        }

        if (contact != null) {
            // A parsed contact goes through getOrCreateContact with grouping on, so an unknown
            // name is created and added.
            ret = getOrCreateContact(contact.getName(), contact.getAccount(), true);
        }
        return ret;
    }

    @Override
    public synchronized Contact getContactByAccount(String name, IMAccount account) {
        // A temporary contact serves as the set key, so membership relies on Contact equality;
        // only members are then searched for in the groups.
        Contact contact = new Contact(account, name);

        if (contactSet.contains(contact)) {
            return contactList.findContact(name, account);
        } else {
            return null;
        }
    }

    @Override
    public synchronized Contact getOrCreateContact(String screenname, IMAccount account, boolean withGroup) {
        // An existing contact is added to the group again, which dispatches CONTACT_ADDED. Without
        // withGroup, an unknown contact returns null.
        Contact contact = getContactByAccount(screenname, account);
        if (contact == null && withGroup) {
            contact = new Contact(account, screenname);
            // A new contact gets its group from the account handler before it is added.
            AccountContactHandler.assignGroup(contact, null);
        }

        if (contact != null) {
            addToGroup(contact);
        }
        return contact;
    }

    @Override
    public void fireContactEvent(ContactEvent event) {
        dispatchEvent(event, false);
    }

    @Override
    public void addContactListener(ContactListener l) {
        super.addListener(l);
    }

    @Override
    public void removeAccountGroups(IMAccount imAccount) {
        synchronized (this) {
            // A null account clears every contact. Otherwise only contacts whose account equals
            // the given one are removed.
            if (imAccount == null) {
                contactList.clear();
                contactSet.clear();
            } else {
                for (Contact contact : contactList.getAllContacts()) {
                    if (contact.getAccount().equals(imAccount)) {
                        contactList.removeContactRecursive(contact);
                        contactSet.remove(contact);
                    }
                }
            }
        }
        // The rebuild is forced even though the modes are unchanged, and the removal is then
        // announced as CONTACT_REMOVED.
        regroup(groupMode, showMode, true);
        dispatchEvent(new ContactEvent(Type.CONTACT_REMOVED), false);
    }

    @Override
    public void addContactByAccount(IMAccount account, String screenName, String message) {
        // Add, remove and block/unblock follow the same pattern: signal reconnecting, then run the
        // request on the network executor so the caller does not wait.
        AppControl.getInstance2().notifyReconnecting();
        AppControl.getInstance2().getNetworkExecutor().execute(new AddContactTask(this, account, screenName, message));
  }

    @Override
    public void setDisplayMode(GroupMode groupMode, ShowMode showMode) {
        regroup(groupMode, showMode, false);
    }

    @Override
    public void removeContact(Contact contact) {
        AppControl.getInstance2().notifyReconnecting();
        AppControl.getInstance2().getNetworkExecutor().execute(new RemoveContactTask(this, contact));
    }

    @Override
    public void setContactVisible(Contact contact, boolean block) {
        // The block flag becomes the task's waitForResult. Only then does the task wait and group
        // the contact on an OK reply.
        AppControl.getInstance2().getNetworkExecutor().execute(new ContactAddRequestTask(this, contact, block));
    }

    @Override
    public void removeContactListener(ContactListener l) {
        super.removeListener(l);
    }

    @Override
    public void blockContact(Contact contact) {
        AppControl.getInstance2().notifyReconnecting();
        AppControl.getInstance2().getNetworkExecutor().execute(new BlockContactTask(this, contact));
    }

    @Override
    public synchronized ContactGroup getGroupList() {
        return this.contactList;
    }

    @Override
    public void unblockContact(Contact contact) {
        AppControl.getInstance2().notifyReconnecting();
        AppControl.getInstance2().getNetworkExecutor().execute(new UnblockContactTask(this, contact));
    }

    @Override
    public GroupController getGroupController() {
        return this;
    }

    @Override
    public void renameContact(Contact contact) {
        // Only contacts without a display picture get a details request, and null is ignored.
        if (contact != null && contact.getDisplayPicture() == null) {
            AppControl.getInstance2().getNetworkExecutor().execute(new ContactDetailsUpdateTask(this, contact));
        }
    }

    @Override
    public synchronized GroupMode getGroupMode() {
        return (groupMode);
    }

    @Override
    public void addToGroup(Contact contact) {
        synchronized (this) {
            contactList.addContact(contact);
            contactSet.add(contact);
        }
        // The event is sent after the lock is released and is queued, so listeners run on the push
        // executor.
        dispatchEvent(contactAddedEvent, false);
    }

    @Override
    public void sortGroups() {
        // Rebuilds from empty collections with the current modes, leaving no contacts. Listeners
        // get CONTACT_ADDED from the rebuild, then CONTACT_REMOVED.
        resetState(groupMode, showMode);
        dispatchEvent(new ContactEvent(Type.CONTACT_REMOVED), false);
    }

    @Override
    public void removeFromGroup(Contact contact) {
        synchronized (this) {
            contactList.removeContactRecursive(contact);
            contactSet.remove(contact);
        }
        dispatchEvent(new ContactEvent(Type.CONTACT_REMOVED, contact), false);
    }

    /**
     * Removes and returns the oldest queued add request, or null when the queue is empty.
     */
    @Override
    public Contact getSelectedContact() {
        synchronized (addRequestQueue) {
            return addRequestQueue.poll();
        }
    }

    @Override
    public void moveContact(Contact contact) {
        synchronized (this) {
            // Only the group structure is updated here, not contactSet. Listeners then get
            // CONTACT_UPDATED with the contact.
            contactList.addContact(contact);
        }
        dispatchEvent(new ContactEvent(Type.CONTACT_UPDATED, contact), false);
    }

    @Override
    public void addNewContact(Contact contact) {
        synchronized (addRequestQueue) {
            // The contact is queued before CONTACT_NEW_ADD_REQUEST goes out, so a listener can
            // take it with getSelectedContact.
            addRequestQueue.offer(contact);
        }
        dispatchEvent(new ContactEvent(Type.CONTACT_NEW_ADD_REQUEST), false);
    }
}
