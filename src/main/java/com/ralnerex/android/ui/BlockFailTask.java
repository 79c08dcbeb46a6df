/*
 * Posted after a failed block request to set the dialog's block toggle back to unchecked.
 */
package com.ralnerex.android.ui;

final class BlockFailTask implements Runnable {
	final BuddyInfoDialog buddyInfo;
	
	BlockFailTask(final BuddyInfoDialog infoDialog) {
		buddyInfo = infoDialog;
	}

	public final void run() {
		buddyInfo.blockToggle.setChecked(false);
	}
		
}
