/*
 * Starts the chat activity's slide-out animation on the notification view; HideToastTimerTask
 * posts this to the UI thread.
 */
package com.ralnerex.android.ui;

final class StartToastAnimationTask implements Runnable {
	final HideToastTimerTask task;

	StartToastAnimationTask(final HideToastTimerTask hideToastTimerTask) {
		this.task = hideToastTimerTask;
	}

	public final void run() {
		task.listener.activity.notificationView.startAnimation(task.listener.activity.slideOutAnimation);
	}
}
