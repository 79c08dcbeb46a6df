/*
 * Runnable posted to the UI thread that starts the Facebook login for MainHelper's activity, read
 * when it runs.
 */
package com.ralnerex.android.ui.ads;

final class FacebookLoginTask implements Runnable {
	final MainHelper owner;

	FacebookLoginTask(MainHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		FacebookConnectDialog.startFacebookLogin(owner.activity, 1);
	}
}
