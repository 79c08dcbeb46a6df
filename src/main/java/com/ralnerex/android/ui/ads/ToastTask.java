package com.ralnerex.android.ui.ads;

import android.widget.Toast;

/**
 * Shows a toast with the given message; an IllegalStateException is ignored.
 */
final class ToastTask implements Runnable {
	final MainHelper owner;
	final int messageId;

	ToastTask(MainHelper owner, int messageId) {
		this.owner = owner;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		try {
			// The context comes from the control, so the toast does not use the activity. If the
			// toast throws, nothing is shown.
			Toast.makeText(owner.control.getContext(), messageId, Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
		}
	}
}
