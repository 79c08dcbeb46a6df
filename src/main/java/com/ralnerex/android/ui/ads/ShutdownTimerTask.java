/*
 * Timer task scheduled one minute after a shutdown message: it disconnects, restores the session,
 * then cancels its own Timer so the timer thread ends.
 */
package com.ralnerex.android.ui.ads;

import java.util.Timer;
import java.util.TimerTask;

final class ShutdownTimerTask extends TimerTask {
	final MainHelper owner;
	final Timer timer;

	ShutdownTimerTask(MainHelper owner, Timer timer) {
		this.owner = owner;
		this.timer = timer;
	}

	@Override
	public final void run() {
		owner.control.disconnect();
		owner.restoreSession();
		timer.cancel();
	}
}
