/*
 * Runnable that passes picture bytes to the account control's setDisplayPicture;
 * MainHelper.onActivityResult runs it on a new thread so that call stays off the caller's thread.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.control.AppControl;

final class DisplayPictureUploadTask implements Runnable {

	final DialogFactory pwd;
	final byte[] bytes;

	DisplayPictureUploadTask(DialogFactory pwd, byte[] bytes) {
		this.pwd = pwd;
		this.bytes = bytes;
	}

	@Override
	public final void run() {
		final AppControl control = AppControl.getInstance2();
		control.getAccountControl().setDisplayPicture(bytes);
	}
}
