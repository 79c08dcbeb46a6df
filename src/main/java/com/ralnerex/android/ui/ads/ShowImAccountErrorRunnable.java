/*
 * Runs on the UI thread after a failed IM sign-in. It closes signinHelper's dialog 18 if that
 * dialog is showing, then shows an error message.
 */
package com.ralnerex.android.ui.ads;

import com.ralnerex.android.R;
import com.ralnerex.sdk.android.control.events.AccountEvent;

final class ShowImAccountErrorRunnable implements Runnable {

	final SigninHelper signinHelper;

	final AccountEvent event;

	ShowImAccountErrorRunnable(SigninHelper signinHelper,  AccountEvent event) {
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
		// A null or non-String extra falls back to the localized sign-in failure text.
		if (event.getExtra() instanceof String) {
			str = (String) event.getExtra();
		} else {
			str = signinHelper.activity.getResources().getString(R.string.error_fail_to_signin);
		}

		signinHelper.activity.showErrorMessage(str);

	}
}
