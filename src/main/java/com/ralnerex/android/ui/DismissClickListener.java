/*
 * Closes whichever dialog delivered the click; neither the held activity nor the button pressed is
 * used.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ChatActivity activity;

	DismissClickListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.dismiss();
	}
}
