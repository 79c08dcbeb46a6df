/*
 * Refreshes the chat activity's message adapter, and does nothing when no adapter exists yet.
 */
package com.ralnerex.android.ui;

final class ChatNotifyTask implements Runnable {
	final ChatActivity activity;

	ChatNotifyTask(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void run() {
		if (activity.messageAdapter != null) {
			activity.messageAdapter.onRefresh();
		}
	}
}
