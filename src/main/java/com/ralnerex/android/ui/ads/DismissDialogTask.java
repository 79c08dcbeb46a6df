/*
 * Runnable posted to the UI thread that dismisses dialog 18 and ignores the exception thrown when
 * that dialog was never shown.
 */
package com.ralnerex.android.ui.ads;

final class DismissDialogTask implements Runnable {
	final SigninHelper signinHelper;

	DismissDialogTask(SigninHelper signinHelper) {
		this.signinHelper = signinHelper;
	}

	public final void run() {
		try {
			signinHelper.activity.dismissDialog(18);
		} catch (IllegalArgumentException e) {
			// dialog was never shown
		}
	}
}
