/*
 * Closes signinHelper's dialog 18 if it is showing, then shows the event's text as the
 * invalid-credentials error.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.sdk.android.control.events.AccountEvent;

final class ShowInvalidCredentialsRunnable implements Runnable {

	final SigninHelper signinHelper;
	final AccountEvent event;

	ShowInvalidCredentialsRunnable(SigninHelper signinHelper, AccountEvent event) {
		this.signinHelper = signinHelper;
		this.event = event;
	}

	public final void run() {
		try {
			signinHelper.activity.dismissDialog(18);
		} catch (IllegalArgumentException e) {
			// dialog was never shown
		}

		String str;
		// When the extra is null or not a String, a fixed English message is used rather than a
		// resource string.
		if (event.getExtra() instanceof String) {
			str = (String) event.getExtra();
		} else {
			str = "Invalid username or password.";
		}

		signinHelper.activity.showErrorMessage(str);

	}
}
