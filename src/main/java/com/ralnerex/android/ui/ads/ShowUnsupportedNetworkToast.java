/*
 * Runnable posted when an IM network is rejected: it shows a short toast and then dismisses dialog
 * 18, the same dialog ShowConnectingDialog shows.
 */
package com.ralnerex.android.ui.ads;

import android.widget.Toast;

import com.ralnerex.android.commons.AndroidUtils;

final class ShowUnsupportedNetworkToast implements Runnable {
	final SigninHelper signinHelper;

	ShowUnsupportedNetworkToast(SigninHelper signinHelper) {
		this.signinHelper = signinHelper;
	}

	public final void run() {
		AndroidUtils.showToastText(signinHelper.activity,
				"Signing in this network is currently not supported!", Toast.LENGTH_SHORT, true);
		signinHelper.activity.dismissDialog(18);
	}
}
