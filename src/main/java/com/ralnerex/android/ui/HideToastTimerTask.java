/*
 * Runs on the Timer thread after the toast delay. If the notification is still visible, it posts
 * the slide-out animation to the UI thread, then clears the activity's timer reference.
 */
package com.ralnerex.android.ui;

import android.view.View;

import java.util.TimerTask;

final class HideToastTimerTask extends TimerTask {
	final ToastAnimationListener listener;
	
	HideToastTimerTask(final ToastAnimationListener toastAnimationListener) {
		this.listener = toastAnimationListener;
	}
	

	@Override
	public final void run() {
		if (listener.activity.notificationView.getVisibility() == View.VISIBLE) {
			listener.activity.runOnUiThread(new StartToastAnimationTask(this));
		}
		// The timer has fired, so it can be released
		listener.activity.timer = null;
	}
}
