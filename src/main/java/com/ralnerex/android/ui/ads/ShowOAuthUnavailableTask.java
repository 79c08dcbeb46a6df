package com.ralnerex.android.ui.ads;

final class ShowOAuthUnavailableTask implements Runnable {
	final SigninHelper signinHelper;

	ShowOAuthUnavailableTask(SigninHelper signinHelper) {
		this.signinHelper = signinHelper;
	}

	public final void run() {
		signinHelper.activity.dismissDialog(18);
		FacebookConnectDialog.startFacebookLogin(signinHelper.activity, 1);
	}
}
