package com.ralnerex.android.ui;

/**
 * Runs refresh on the UI thread after a contact update event.
 */
final class BuddyInfoRefreshTask implements Runnable {
	/**
	 * Task used to refresh the buddy information in the UI thread
	 */
	final BuddyInfoDialog buddyInfo;

	BuddyInfoRefreshTask(final BuddyInfoDialog infoDialog) {
		buddyInfo = infoDialog;
	}


	public final void run() {
		buddyInfo.refresh();
	}

}
