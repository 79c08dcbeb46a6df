/*
 * Runs BuddyInfoDialog.refresh on the UI thread after the contact's avatar changes in the cache.
 */
package com.ralnerex.android.ui;

final class BuddyInfoUpdateTask implements Runnable {
	final BuddyInfoDialog buddyInfo;

	BuddyInfoUpdateTask(final BuddyInfoDialog infoDialog) {
		buddyInfo = infoDialog;
	}

	public final void run() {
		buddyInfo.refresh();
	}
}
