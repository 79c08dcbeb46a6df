package com.evvario.mraid.adview;

import android.util.Log;

import com.evvario.android.evvarioAPI.Evvario;

/**
 * 	Thread to allow the resuming of the evvario session
 */
final class SessionResumeThread extends Thread {

	@Override
	public final void run() {

		Log.w("EVVARIO","Resume");
		
		// Session initialization runs on this thread, not on the thread that calls start().
		Evvario.getInstance().initializeSession();
	}
}
