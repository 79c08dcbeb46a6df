/*
 * Dismisses the activity's managed dialog with ID 20, regardless of which dialog or button
 * produced the click.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener{
	final ChatActivity activity;

	DismissDialogListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void onClick(final DialogInterface dialoginterface, final int i) {
		activity.dismissDialog(20);
	}
}
