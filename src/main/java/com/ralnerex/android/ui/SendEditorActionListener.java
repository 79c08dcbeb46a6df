/*
 * Sends the message on any editor action and returns true, so every action, whatever its ID,
 * counts as handled.
 */
package com.ralnerex.android.ui;

import android.view.KeyEvent;
import android.widget.TextView;

final class SendEditorActionListener implements TextView.OnEditorActionListener {
	final ChatActivity activity;

	SendEditorActionListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		ChatActivity.sendMessage(activity);
		return true;
	}
}
