package com.evvario.mraid.adview;

import com.evvario.android.evvarioAPI.Evvario;

/**
 * 	Thread to put the evvario session to sleep
 */
final class SessionSleepThread extends Thread {
	
	/**
	 * Session sleep runs on this thread once start() is called.
	 */
	@Override
	public final void run() {

		// Begin session sleep
		Evvario.getInstance().sleepSession();
	}
}
