/*
 * Closes dialog 18 on signinHelper's activity, then starts the Facebook login from that activity
 * with the argument 1.
 */
package com.ralnerex.android.ui.ads;

final class StartFacebookLoginTask implements Runnable {
	final SigninHelper signinHelper;

	StartFacebookLoginTask(SigninHelper signinHelper) {
		this.signinHelper = signinHelper;
	}

	public final void run() {
		signinHelper.activity.dismissDialog(18);
		FacebookConnectDialog.startFacebookLogin(signinHelper.activity, 1);
	}
}
