/*
 * Runnable posted through runOnUiThread that shows dialog 18 on the helper's current activity.
 */
package com.ralnerex.android.ui.ads;

final class ShowConnectingDialog implements Runnable {

	final SigninHelper signinHelper;

	ShowConnectingDialog(SigninHelper signinHelper) {
		this.signinHelper = signinHelper;
	}

	public final void run() {
		signinHelper.activity.showDialog(18);
	}
}
