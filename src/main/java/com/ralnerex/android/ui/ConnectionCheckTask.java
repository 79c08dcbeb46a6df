/*
 * Clears the chat screen when the conversation control reports no current chat contact.
 */
package com.ralnerex.android.ui;

final class ConnectionCheckTask implements Runnable {
	final ChatActivity activity;

	ConnectionCheckTask(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void run() {
		if (activity.controller.getConversationControl().getCurrentChatContact() == null) {
			activity.clearCurrentChat();
		}
	}
}
