/*
 * Empties the add-buddy dialog's user field when run.
 */
package com.ralnerex.android.ui;

final class ClearInputTask implements Runnable {
	final AddBuddyDialog holder;

	ClearInputTask(AddBuddyDialog myHolder) {
		this.holder = myHolder;
	}

	public final void run() {
		holder.userField.setText("");
	}
}
