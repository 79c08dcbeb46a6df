/*
 * Runnable that, on the UI thread, dismisses dialog 19 and then shows dialog 20 only when the
 * error event is recoverable and carries an extra.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.sdk.events.ErrorEvent;

final class ShowPendingResultDialog implements Runnable {

	final SigninHelper signinHelper;
	final ErrorEvent pendingResult;

	ShowPendingResultDialog(final SigninHelper signinHelper, final ErrorEvent result) {
		this.signinHelper = signinHelper;
		this.pendingResult = result;
	}

	public final void run() {
		// If dismissing dialog 19 throws because it was never shown, showing dialog 20 is skipped
		// as well.
		try {
			signinHelper.activity.dismissDialog(19);
			if (pendingResult.isRecoverable() && pendingResult.getExtra() != null) {
				signinHelper.activity.showDialog(20);
			}
		} catch (IllegalArgumentException e) {
			// dialog was never shown
		}
	}
}
