/*
 * Updates the status text, contact info, header and message list, but only when an adapter exists
 * and the given contact equals the one currently open in the chat.
 */
package com.ralnerex.android.ui;

import com.ralnerex.sdk.domain.contact.Contact;

final class ChatRefreshTask implements Runnable {
	final ChatActivity activity;
	final Contact contact;

	ChatRefreshTask(final ChatActivity chatActivity, final Contact contact) {
		this.activity = chatActivity;
		this.contact = contact;
	}

	public final void run() {
		if (activity.messageAdapter != null) {
			if (activity.currentContact != null && activity.currentContact.equals(contact)) {
				activity.updateStatusText();
				activity.updateContactInfo(activity.currentContact);
				activity.updateHeader();
				activity.messageAdapter.onRefresh();
				activity.getMessageList().invalidateViews();
			}
		}
	}

}
