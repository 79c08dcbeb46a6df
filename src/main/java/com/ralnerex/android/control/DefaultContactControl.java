package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.android.control.handlers.ContactMessageHandler;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.DispatchResultFuture;
import com.ralnerex.sdk.RalneRexClient;
import com.ralnerex.sdk.android.control.ContactControl;
import com.ralnerex.sdk.android.control.ContactModelControl;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent.Type;
import com.ralnerex.sdk.android.control.events.ContactEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.ContactGroupNode;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.Grouper;
import com.ralnerex.sdk.domain.contact.ShowMode;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Keeps the contact list twice: a grouped tree for display and a HashSet for membership checks.
 * Both are guarded by this object's monitor. The listener set and the add-request queue each use
 * their own monitor.
 */
public class DefaultContactControl implements ContactControl, ContactModelControl {

	private ContactGroupNode contacts;
	/**
	 * Mirrors membership of the tree for add, remove and removeAllContacts. findContact consults
	 * it before searching the tree.
	 */
	private Set<Contact> contactsSet;
	
	private GroupMode groupMode;
	private ShowMode showMode;
	/**
	 * One shared instance is reused for every add notification, so listeners receive the same
	 * object each time.
	 */
	private ContactEvent addedEvent = new ContactEvent(Type.CONTACT_ADDED);
	private Set<ContactEventListener> listeners = new HashSet<ContactEventListener>();
	private Control control = Control.getInstance();
	
	/**
	 * FIFO of incoming buddy requests, guarded by its own monitor rather than by this object.
	 */
	private final Queue<Contact> newContactAddRequestQueue = new LinkedList<Contact>();

	/**
	 * Default constructor
	 */
	public DefaultContactControl() {
		initContacts(GroupMode.ONLINEOFFLINE, ShowMode.SCREENNAME);
	}
	

	private void initContacts(GroupMode groupMode, ShowMode showMode) {
		synchronized (this) {
			contacts=new ContactGroupNode();
			contactsSet = new HashSet<Contact>();
		}
		// Forced because clear() passes the current modes, and the new empty node still needs a
		// grouper installed.
		sortContacts(groupMode, showMode, true);
	}
	
	/**
	 * Sort the contact list using Grouper with comparator.
	 */
	public void sortContacts(GroupMode groupMode, ShowMode showMode) {
		sortContacts(groupMode, showMode, false);
	}
	
	private void sortContacts(GroupMode groupMode, ShowMode showMode, boolean force) {

		// The rebuild is skipped when neither mode changes, unless forced.
		if (force || this.groupMode != groupMode || this.showMode != showMode){
			Comparator<Contact> comp = showMode.getComparator();
			
			Grouper g;
			try {
				// The grouper class must have a public constructor taking a Comparator. If
				// creation fails, the tree and both modes stay as they were and no event is sent.
				g = groupMode.getGrouperClass().getConstructor(Comparator.class).newInstance(comp);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} 

			synchronized(this){
				// Snapshot, clear and re-add all happen under one lock, so no add or remove can
				// slip in while the tree is empty.
				List<Contact> contactList=contacts.allContacts();
				contacts.clear();
				contacts.group(g);
				for(Contact c:contactList){
					contacts.add(c);
				}
				this.groupMode=groupMode;
				this.showMode=showMode;
			}
			// CONTACT_ADDED is used here as a general "list changed" signal. It is sent after the
			// lock is released.
			notifyStateChanged(new ContactEvent(Type.CONTACT_ADDED));
		}
	}
	
	/**
	 * Set the screen name of a specific contact
	 * @param contact contact object
	 * @param screenName new screen name
	 */
	public void setScreenForContact(final Contact contact, final String screenName){
		// Fire-and-forget on the request service; the dispatch result is never read.
		Control.getInstance().getRequestService().execute(new Runnable(){
			public void run() {
				RalneRexClient client = control.getRalnerexClient();
				Action screenAction = client.getActionFactory().createSetScreenName(contact.getIMAccount(), contact.getUserID(), screenName);
				control.getRalnerexClient().dispatchAction(screenAction);
			}
			
		});
	}
	
	/**
	 * Accepting/rejecting buddy request. If you accept a contact, that contact request will
	 * automatically added as new buddy.
	 * 
	 * @param contact contact request
	 * @param yesNo accept or not the request
	 */
	public void acceptContact(final Contact contact, final boolean yesNo){
		Control.getInstance().getRequestService().execute(new Runnable(){

			public void run() {
				RalneRexClient client = control.getRalnerexClient();
				Action acceptContactAction = client.getActionFactory().createAcceptContact(contact.getIMAccount(),contact.getUserID(), yesNo);
				DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(acceptContactAction);
				// A rejection is dispatched without waiting. An acceptance blocks this worker
				// until the server answers, and the contact is added locally only on an "OK"
				// result (any case). Failures are printed and send no event.
				if (yesNo){
					// -----------------
					// Contact accepted
					// -----------------
					try {
						DispatchResult result = resultFuture.get();
						if ("OK".equalsIgnoreCase((String)result.getParameters().get("e_result"))){
							add(contact);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Add a buddy to user's buddylist. The outcome is reported to the
	 * contact event listeners.
	 * 
	 * @param account account to add the buddy to
	 * @param userID user id of the buddy to add to contact list
	 * @param groupID group to add the buddy to
	 */
	public void addContact(final IMAccount account, final String userID, final String groupID){
		Control.getInstance().notifyReconnectingModeIfNecessary();
		Control.getInstance().getRequestService().execute(new Runnable(){

			public void run() {
				RalneRexClient client = control.getRalnerexClient();
				try {
					Action addContactAction = client.getActionFactory().createAddContact(account, userID, groupID);
					DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(addContactAction);
					DispatchResult result = resultFuture.get();
					if (result == null) {
						resultFuture.cancel(false);
						// With sameThread true, listeners run synchronously on this
						// request-service thread.
						notifyStateChanged(new ContactEvent(Type.CONTACT_ADDED_FAIL, true), true);
					}else{
						Map<?,?> params = result.getParameters();
						if ("OK".equalsIgnoreCase((String)params.get("e_result"))) {
							// ---------------------
							// contact added
							// ---------------------
							notifyStateChanged(new ContactEvent(Type.CONTACT_ADDED_OK), true);
	
						} else {
							// -------------------------
							// contact failed to add
							// -------------------------
							String errorMsg = (String)(params.get("e_error"));
							notifyStateChanged(new ContactEvent(Type.CONTACT_ADDED_FAIL, errorMsg), true);
						}
					}
				} catch (Exception e) {
					// Unlike the other outcomes, this one is delivered through the notifier
					// service.
					notifyStateChanged(new ContactEvent(Type.CONTACT_ADDED_FAIL));
				}
			}
		});
	}
	
	/**
	 * Remove a buddy from user's buddylist
	 * 
	 * @param contact buddy to be removed.
	 */
	public void removeContact(final Contact contact){
		Control.getInstance().notifyReconnectingModeIfNecessary();
		Control.getInstance().getRequestService().execute(new Runnable(){

			public void run() {
				RalneRexClient client = control.getRalnerexClient();
				Action deleteContactAction = client.getActionFactory().createDeleteContact(contact);
				DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(deleteContactAction);
				try {
					DispatchResult result = resultFuture.get();
					if (result == null) {
						resultFuture.cancel(false);
						notifyStateChanged(new ContactEvent(Type.CONTACT_REMOVED_FAIL, true), true);
					}else{
						Map<?,?> params = result.getParameters();
						// Only an "OK" result removes the contact locally, and remove() sends
						// CONTACT_REMOVED. Any other non-null result sends no event.
						if ("OK".equalsIgnoreCase((String)params.get("e_result"))) {
							// ---------------------
							// contact removed
							// ---------------------
							remove(contact);
						}
					}
				} catch (Exception e) {
					notifyStateChanged(new ContactEvent(Type.CONTACT_REMOVED_FAIL), true);
				}
			}
		});
	}
	
	/**
	 * Block a buddy
	 * 
	 * @param contact buddy to be blocked.
	 */
	public void block(final Contact contact){
		Control.getInstance().notifyReconnectingModeIfNecessary();
		Control.getInstance().getRequestService().execute(new Runnable(){
			public void run() {
				try{
					RalneRexClient client = control.getRalnerexClient();
					Action blockBuddy = client.getActionFactory().createBlockContact(contact);
					DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(blockBuddy);
					DispatchResult result = resultFuture.get();
					// Success sends no event; only null, not-OK and exception outcomes are
					// reported.
					if (result == null) {
						notifyStateChanged(new ContactEvent(Type.CONTACT_BLOCK_FAIL, contact), true);
					}else if (!result.isOk()) {
							notifyStateChanged(new ContactEvent(Type.CONTACT_BLOCK_FAIL, contact), true);
					}
				} catch (Exception e){
					Log.e("ContactControl", "error unblocking contact...", e);
					notifyStateChanged(new ContactEvent(Type.CONTACT_BLOCK_FAIL, contact), true);
				}
			}
		});
	}
	
	/**
	 * Unblock a buddy
	 * 
	 * @param contact buddy to be unblocked.
	 */
	public void unblock(final Contact contact) {
		Control.getInstance().notifyReconnectingModeIfNecessary();
		Control.getInstance().getRequestService().execute(new Runnable(){
			public void run() {
				try{
					RalneRexClient client = control.getRalnerexClient();
					Action unblockBuddy = client.getActionFactory().createUnblockContact(contact);
					DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(unblockBuddy);
					DispatchResult result = resultFuture.get();
					if (result == null) {
						notifyStateChanged(new ContactEvent(Type.CONTACT_UNBLOCK_FAIL, contact), true);
					}else if (!result.isOk()) {
							notifyStateChanged(new ContactEvent(Type.CONTACT_UNBLOCK_FAIL, contact), true);
					}
				} catch (Exception e){
					Log.e("ContactControl", "error unblocking contact...", e);
					notifyStateChanged(new ContactEvent(Type.CONTACT_UNBLOCK_FAIL, contact), true);
				}
			}
		});
	}
	
	/**
	 * Request for a contact display picture
	 * 
	 * @param contact contact object of a user.
	 */
	public void requestDisplayPicture(final Contact contact){
		// A null contact is ignored, and a picture is requested only when no URL is known yet.
		if (contact != null){
			if (contact.getPictureURL() == null) {
				Control.getInstance().getRequestService().execute(new Runnable(){

					public void run() {
						RalneRexClient client = control.getRalnerexClient();
						Action requestDisplayPicture = client.getActionFactory().createRequestPicture(contact);
						control.getRalnerexClient().dispatchAction(requestDisplayPicture);
					}
				});
			}
		}
	}

	/**
	 * Unregister an Contact event listener
	 * 
	 * @param listener listener to be unregistered from the Contact control.
	 */
	public void unregisterListener(ContactEventListener listener){
		synchronized (listeners){
			listeners.remove(listener);
		}
	}
	
	/**
	 * Unregister all Contact listeners
	 */
	public void unregisterListeners(){
		synchronized (listeners){
			listeners.clear();
		}
	}
	

	/**
	 * Register a Contact event listener to this contact control
	 * 
	 * @param listener listener to be registered to the Contact control.
	 */
	public void registerListener(ContactEventListener listener){
		synchronized (listeners) {
			// At most one listener per exact concrete class is kept for this marker type; a new
			// one replaces the old. Subclasses count as different classes.
			if(listener instanceof SingleInstanceEventListener){
				ContactEventListener toBeRemoved = null;
				for(ContactEventListener element: listeners){
					if(element.getClass().equals(listener.getClass())){
						toBeRemoved = element;
						break;
					}
				}
				if(toBeRemoved != null){
					listeners.remove(toBeRemoved);
				}
			}
			// HashSet semantics: registering an equal listener twice keeps one entry.
			listeners.add(listener);			
		}
	}

	/**
	 * Notify this contact control handlers that the contact list has changed
	 */
	private void notifyStateChanged(final ContactEvent event, boolean sameThread) {
		Runnable runnable = new Runnable() {
			public void run() {
				Set<ContactEventListener> lc;
				synchronized (listeners) {
					// Listeners are called on a copy taken under the lock. This lets a listener
					// register or unregister during its callback, and the lock is not held while
					// callbacks run.
					lc = new HashSet<ContactEventListener>(listeners);
				}
				for(ContactEventListener listener : lc) {
					listener.stateChanged(event);
				}
			}
		};
		if(sameThread){
			runnable.run();
		} else {
			try {
				// If the notifier service throws IllegalStateException, the event is dropped
				// silently.
				Control.getInstance().getNotifierService().execute(runnable);
			} catch (IllegalStateException e) {
				//ignore
			} catch (RejectedExecutionException e) {
				//ignore
			}
		}
	}

	/**
	 * Notify this contact control handlers that the contact list has changed
	 */
	public void notifyStateChanged(final ContactEvent event) {
		notifyStateChanged(event, false);
	}
	
	@Override
	/**
	 * Add a contact to list
	 * 
	 * @param contact contact object to be added
	 */
	public void add(Contact contact){
		// Tree and set are updated under the same lock so they stay in step.
		synchronized(this){
			contacts.add(contact);
			contactsSet.add(contact);
		}
		notifyStateChanged(addedEvent);
	}
	
	/**
	 * Remove a contact from list
	 * 
	 * @param contact contact object to be removed
	 */
	public void remove(Contact contact){
		synchronized(this){
			contacts.remove(contact);
			contactsSet.remove(contact);
		}
		notifyStateChanged(new ContactEvent(Type.CONTACT_REMOVED, contact));
	}
	
	@Override
	/**
	 * Removes all contacts associated to the specified account.
	 * If the specified account is <code>null</code>, all contacts are removed.
	 * 
	 * @param acc contacts associated account.
	 */
	public void removeAllContacts(IMAccount acc){
		synchronized(this){
			// A null account clears everything.
			if(acc == null){
				contacts.clear();
				contactsSet.clear();
			} else {
				List<Contact> allContacts = contacts.allContacts();
				for (Contact contact : allContacts) {
					// Accounts are compared by identity, not equals(). The loop walks a snapshot,
					// so removing from the tree inside it is fine.
					if(contact.getIMAccount() == acc){
						contacts.remove(contact);
						contactsSet.remove(contact);
					}
				}
			}
		}
		// The forced sort rebuilds the grouping and sends CONTACT_ADDED. Listeners then get
		// CONTACT_REMOVED as well.
		sortContacts(groupMode, showMode,true);
		notifyStateChanged(new ContactEvent(Type.CONTACT_REMOVED));
	}
	
	@Override
	/**
	 * Searches for a contact instance (userID + account) in  
	 * the list of contact instances.
	 * 
	 * @param userID user ID to search for.
	 * @param imAccount contact's associated account.
	 * @return Contact entity with the specified userID
	 */
	public synchronized Contact findContact(String userID, IMAccount imAccount){
		// The probe relies on Contact equality over account and user ID. The tree is searched only
		// when the set reports a hit.
		Contact c = new Contact(imAccount, userID);
		return contactsSet.contains(c) ? contacts.find(userID,imAccount) : null;
	}
	
	/**
	 * Update an existing contact
	 * 
	 * @param contact contact object to be added
	 */
	public void update(Contact contact){
		synchronized(this){
			// Only the tree is written; contactsSet is left as it is.
			contacts.add(contact);
		}
		notifyStateChanged(new ContactEvent(Type.CONTACT_UPDATED, contact));
	}
	
	/**
	 * Get all contacts that is in your buddy list. 
	 * 
	 * @return contacts
	 */
	public synchronized ContactGroupNode getContacts() {
        // Returns the live node, not a copy.
        return contacts;
	}
	
	public ContactModelControl getContactModelControl(){
		return this;
	}
	
    public synchronized GroupMode getGroupMode(){
    	return groupMode;
    }
    
    public synchronized ShowMode getShowMode(){
    	return showMode;
    }
	
    public void clear(){
    	// Installs new empty structures and reapplies the current modes. This sends CONTACT_ADDED,
    	// then CONTACT_REMOVED.
    	initContacts(groupMode, showMode);
    	notifyStateChanged(new ContactEvent(Type.CONTACT_REMOVED));
    }

	@Override
	public void addContactAddRequest(Contact contact) {
		synchronized (newContactAddRequestQueue) {
			newContactAddRequestQueue.offer(contact);
		}
		notifyStateChanged(new ContactEvent(Type.CONTACT_NEW_ADD_REQUEST));
	}

	@Override
	public Contact retrieveContactAddRequest() {
		synchronized (newContactAddRequestQueue) {
			// Returns null when no request is waiting.
			return newContactAddRequestQueue.poll();
		}
	}
	
	/**
	 * Looks the contact up, optionally creates it, and in every non-null case adds it to the
	 * model. An existing contact is re-added and fires an add event on each call.
	 */
	public Contact retrieveContactFromModel(String buddyUserID, IMAccount account, boolean createIfNotOnModel){
		Contact contact = findContact(buddyUserID, account);
		if (contact == null && createIfNotOnModel){
			contact = new Contact(account, buddyUserID);
			Set<Contact> contactsWithChat = new HashSet<Contact>(control.getChatControl().getContactsWithChat());
			if (contactsWithChat.contains(contact)){
				// Matches on account identity and case-insensitive user ID. If no entry passes,
				// the freshly built contact is kept.
				for (Contact c:contactsWithChat) {
					// Prefer the chat's instance, it may contain a screenname and other attributes
					if ((c.getIMAccount() == account && c.getUserID().toLowerCase().equals(buddyUserID.toLowerCase()))) {
						contact = c;
						break;
					}
				}
			}
			ContactMessageHandler.updateContactGroup(contact, null);
		}
		if (contact != null){
			getContactModelControl().add(contact);
		}
		return contact;
	}

}
