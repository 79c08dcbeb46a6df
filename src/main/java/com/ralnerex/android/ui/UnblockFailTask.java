/*
 * Posted after a failed unblock request to set the dialog's block toggle back to checked.
 */
package com.ralnerex.android.ui;

final class UnblockFailTask implements Runnable {
	
	final BuddyInfoDialog buddyInfo;
	
	UnblockFailTask(final BuddyInfoDialog infoDialog) {
		buddyInfo = infoDialog;
	}
	

	public final void run() {
		buddyInfo.blockToggle.setChecked(true);
	}

}
