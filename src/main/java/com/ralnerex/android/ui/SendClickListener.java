/*
 * On click, sends the chat's current message through ChatActivity.sendMessage.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final ChatActivity activity;

	SendClickListener(final ChatActivity newActivity) {
		this.activity = newActivity;
	}

	public final void onClick(final View v) {
		ChatActivity.sendMessage(activity);
	}
}
