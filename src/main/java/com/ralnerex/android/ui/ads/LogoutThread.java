/*
 * Thread that calls disconnect on MainHelper's control away from the caller's thread.
 */
package com.ralnerex.android.ui.ads;

final class LogoutThread extends Thread {
	final MainHelper owner;

	LogoutThread(MainHelper owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.disconnect();
	}
}
