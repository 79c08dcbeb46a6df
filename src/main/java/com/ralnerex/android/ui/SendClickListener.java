package com.ralnerex.android.ui;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final ChatActivity activity;

	SendClickListener(final ChatActivity newActivity) {
		this.activity = newActivity;
	}

	/**
	 * A tap sends the current input through the activity.
	 */
	public final void onClick(final View v) {
		activity.sendNewMessage();
	}
}
