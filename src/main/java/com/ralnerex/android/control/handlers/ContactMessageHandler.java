/*
 * Applies contact-related server messages to the client's account and contact model. CONTACT and
 * VIRTUAL_CONTACT messages add, update or delete a contact, queue an add request, or refresh
 * account details, depending on the "action" parameter. MSNOBJECT messages of type "3" set the
 * picture of the account itself or of one of its contacts. Both paths first look up the IM account
 * among the linked accounts, fall back to the factory, and stop if the network type is
 * unsupported. Updates copy only parameters that are present, then notify the account control or
 * update the contact model.
 */
package com.ralnerex.android.control.handlers;

import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.ContactControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.handlers.MessageHandler;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedIMTypeException;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.Group;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Class ContactMessageHandler.
 */
public final class ContactMessageHandler implements MessageHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(final WebMessage message) {
		if (message.getType().equals(WebMessageType.CONTACT)) {
			// The virtual flag is true only for VIRTUAL_CONTACT, which makes updateContactDetails
			// read "virtual_group" instead of "group".
			handleContact(message, false);
		} else if(message.getType().equals(WebMessageType.VIRTUAL_CONTACT)) {
			handleContact(message, true);
		} else if (message.getType().equals(WebMessageType.MSNOBJECT)) {
			handleMSNObject(message);
		}
	}

	/**
	 * Handle MSN object.
     *
	 * @param message the message
	 */
	public void handleMSNObject(final WebMessage message) {
		final ContactControl contactControl = Control.getInstance().getContactControl();

		String account = message.getAccount();
		String network = message.getNetwork();

		final AccountControl accountControl = Control.getInstance().getAccountControl();
		EAccount eAccount = accountControl.getEAccount();

		// The linked account is preferred; the factory instance is only a fallback for accounts
		// not found in the EAccount.
		IMAccount imAccount = eAccount.findAccount(network, account);

		if (imAccount == null) {
			try {
				imAccount = accountControl.getIMAccountFactory().getIMAccount(network, account);
			} catch (UnsupportedIMTypeException t) {
				return;
			}
		}

		String type = message.getParameter("type");

		if ("3".equals(type)) { // profile picture message
			String user = message.getParameter("user");
			String imageURL = message.getParameter("file");

			if (user != null) {
				// A picture for the account's own user (case-sensitive match) updates the account
				// and fires IM_ACCOUNT_UPDATED; otherwise only a contact already in the model gets
				// it, and unknown users are ignored.
				if (imAccount.getUser().equals(user)) {
					imAccount.setDisplayPictureURL(imageURL);

					Control.getInstance().getAccountControl().notifyStateChanged(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_UPDATED, imAccount));
				} else {
					Contact contact = contactControl.getContactModelControl().findContact(user, imAccount);

					if (contact != null) {
						contact.setPictureURL(imageURL);
						contactControl.getContactModelControl().update(contact);
					}
				}
			}
		}
	}

	/**
	 * Handle contact.
	 *
	 * @param message the message
	 * @param virtual if it is a virtual group contact
	 */
	public void handleContact(final WebMessage message, final boolean virtual) {
		final ContactControl contactControl = Control.getInstance().getContactControl();

		// Repeats the dispatch check for direct callers: a CONTACT message passes whatever the
		// flag is, but a VIRTUAL_CONTACT message is skipped unless virtual is true.
		if (message.getType().equals(WebMessageType.CONTACT) || (virtual && message.getType().equals(WebMessageType.VIRTUAL_CONTACT))) {
			// add/update/del a contact
			String account = message.getAccount();
			String network = message.getNetwork();

			final AccountControl accountControl = Control.getInstance().getAccountControl();
			EAccount eAccount = accountControl.getEAccount();

			IMAccount imAccount = eAccount.findAccount(network, account);

			if (imAccount == null) {
				try {
					imAccount = accountControl.getIMAccountFactory().getIMAccount(network, account);
				} catch (UnsupportedIMTypeException t) {
					// this is MASTER update message
					if ("MASTER".equals(network) && "update".equals(message.getParameter("action"))) {
						// Only a MASTER "update" carries EAccount profile fields; any other
						// message for an unsupported network ends handling.
						updateEAccountDetails(eAccount, message);
					}
					return;
				}
			}

			// A missing action is treated the same as "add".
			if ("add".equals(message.getParameter("action")) || message.getParameter("action") == null) {
				boolean newContact = false;

				String user = message.getParameter("user");
				Contact contact = contactControl.getContactModelControl().findContact(user, imAccount);
				if (contact == null) {
					newContact = true;
				}

				if (newContact) {
					// The copy into a HashSet makes contains use Contact's equals and hashCode.
					// The loop then picks the chat's instance with the same IMAccount object and a
					// case-insensitive user match; if none matches, the fresh contact is kept.
					Set<Contact> contacts = new HashSet<Contact>(Control.getInstance().getChatControl().getContactsWithChat());

					contact = new Contact(imAccount, user, virtual);

					// reuse the instance already held by an open chat, if any
					if (contacts.contains(contact)) {
						Iterator<Contact> iter = contacts.iterator();
						while (iter.hasNext()) {
							Contact cItem = iter.next();
							if (cItem.getIMAccount() == imAccount && cItem.getUserID().toLowerCase().equals(user.toLowerCase())) {
								contact = cItem;
								break;
							}
						}
					}
				}

				// Fields are set before add or update, so the model receives the contact already
				// filled in.
				updateContactDetails(contact, message, virtual);
				if (newContact) {
					contactControl.getContactModelControl().add(contact);
				} else {
					contactControl.getContactModelControl().update(contact);
				}

			} else if ("update".equals(message.getParameter("action"))) {
				String user = message.getParameter("user");

				// A user other than the account's own (case-insensitive) updates that contact,
				// creating it if unknown but still passing it to update rather than add. A null
				// user, or the account's own user, updates the IM account instead.
				if (user != null && !user.toLowerCase().equals(imAccount.getUser().toLowerCase())) {

					if (user != null) {
						Contact contact = contactControl.getContactModelControl().findContact(user, imAccount);
						if (contact == null) {
							contact = new Contact(imAccount, user, virtual);
						}

						updateContactDetails(contact, message, virtual);

						contactControl.getContactModelControl().update(contact);
					}
				} else { // update the account details
					updateIMAccountDetails(imAccount, message);
					String url = eAccount.getDisplayPictureURL();

					// Example: with an EA picture of "  " and exactly one linked account whose
					// picture is "x", the EA picture becomes "x" and EA_PROFILE_UPDATED fires;
					// with two or more linked accounts nothing is copied.
					if (url == null || url.trim().length() == 0) {
						// if no EA DP and only one account linked then should show this DP
						if (eAccount.getAccounts().size() == 1) {
							url = eAccount.getAccounts().get(0).getDisplayPictureURL();
							eAccount.setDisplayPictureURL(url);
							Control.getInstance().getAccountControl().notifyStateChanged(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED, eAccount));
						}
					}
				}
			} else if ("del".equals(message.getParameter("action"))) {
				String user = message.getParameter("user");
				// Deleting a contact the model does not know is a no-op.
				Contact contact = contactControl.getContactModelControl().findContact(user, imAccount);

				if (contact != null) {
					contactControl.getContactModelControl().remove(contact);
				}
			} else if ("new".equals(message.getParameter("action"))) {
				String user = message.getParameter("user");

				if (user != null) {
					Contact contact = contactControl.getContactModelControl().findContact(user, imAccount);

					// Only unknown users become an add request; the contact is not put into the
					// model here.
					if (contact == null) {
						contact = new Contact(imAccount, user, virtual);
						updateContactDetails(contact, message, virtual);
						contactControl.addContactAddRequest(contact);
					}
				}
			}
		}
	}

	/**
	 * Update e account details.
	 *
	 * @param eAccount the e account
	 * @param message the message
	 */
	private void updateEAccountDetails(final EAccount eAccount, final WebMessage message) {
		// Parameters that are absent leave the field unchanged, but EA_PROFILE_UPDATED is sent
		// even when nothing changed; updateIMAccountDetails follows the same pattern for IM
		// accounts.
		String personalMsg = message.getParameter("cs");
		if (personalMsg != null) {
			eAccount.setCustomMessage(personalMsg);
		}

		String screen = message.getParameter("screen");
		if (screen != null) {
			eAccount.setScreenName(screen);
		}

		String st = message.getParameter("status");
		if (st != null) {
			OnlineStatus status = OnlineStatus.getOnlineStatusWithCode(st);
			eAccount.setOnlineStatus(status);
		}

		String dp = message.getParameter("dp");
		if (dp != null) {
			eAccount.setDisplayPictureURL(dp);
		}

		Control.getInstance().getAccountControl().notifyStateChanged(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED, eAccount));
	}

	/**
	 * Update i m account details.
	 *
	 * @param account the account
	 * @param message the message
	 */
	private void updateIMAccountDetails(final IMAccount account, final WebMessage message) {
		String screen = message.getParameter("screen");
		if (screen != null) {
			account.setScreenName(screen);
		}

		String cs = message.getParameter("cs");
		if (cs != null) {
			account.setCustomMessage(cs);
		}

		String st = message.getParameter("status");
		if (st != null) {
			OnlineStatus status = OnlineStatus.getOnlineStatusWithCode(st);
			account.setOnlineStatus(status);
		}

		String dp = message.getParameter("dp");

		if (dp != null) {
			account.setDisplayPictureURL(dp);
		}

		Control.getInstance().getAccountControl().notifyStateChanged(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_UPDATED, account));
	}

	/**
	 * Update contact details.
	 *
	 * @param contact the contact
	 * @param message the message
	 * @param virtual if it is a contact belongs to a virtual group
	 */
	private void updateContactDetails(final Contact contact, final WebMessage message, final boolean virtual) {
		String screen = message.getParameter("screen");

		if (screen != null) {
			contact.setScreenName(screen);
		}

		String cs = message.getParameter("cs");

		if (cs != null) {
			contact.setCustomMessage(cs);
		}

		String dp = message.getParameter("dp");

		if (dp != null) {
			contact.setPictureURL(dp);
		}

		String st = message.getParameter("status");

		if (st != null) {
			OnlineStatus status = OnlineStatus.getOnlineStatusWithCode(st);
			contact.setStatus(status);
		}

		// For virtual contacts "group" is ignored even when "virtual_group" is absent, which
		// leaves gid null.
		String gid = message.getParameter("group");
		if (virtual) {
			gid = message.getParameter("virtual_group");
		}

		ContactMessageHandler.updateContactGroup(contact, gid);

		String blocked = message.getParameter("blocked");
		// A missing value or anything other than "true" (any case) unblocks the contact. This runs
		// after the status step so that a blocked contact ends up OFFLINE whatever status the
		// message sent.
		contact.setBlocked("true".equalsIgnoreCase(blocked));

		if (contact.isBlocked()) {
			contact.setStatus(OnlineStatus.OFFLINE);
		}
	}

	/**
	 * Update contact group.
	 *
	 * @param contact the contact
	 * @param gid the gid
	 */
	public static void updateContactGroup(final Contact contact, final String gid) {

		// Example: gid "g7" with no such group sets the group to null, then the "" group is looked
		// up, and if that is absent too a default "Other contacts" group with id "" is created and
		// added to the account. With gid null, a contact that already has a group keeps it.
		if (gid != null) {
			Group group = contact.getIMAccount().findGroup(gid);
			contact.setGroup(group);
		}

		if (contact.getGroup() == null) {
			// An empty gid skips this lookup because findGroup("") was already tried above.
			if (gid == null || gid.length() != 0) {
				contact.setGroup(contact.getIMAccount().findGroup(""));
			}
			if (contact.getGroup() == null) {
				Group defGroup = new Group("", "Other contacts", true);
				contact.getIMAccount().addGroup(defGroup);
				contact.setGroup(defGroup);
			}
		}
	}

}
