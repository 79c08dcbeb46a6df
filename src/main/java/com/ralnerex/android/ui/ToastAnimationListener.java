/*
 * Drives the chat notification toast. When the slide-in starts, the view becomes visible; when the
 * slide-in ends, a hide is scheduled. When any other animation ends, the view becomes invisible
 * and its tag is cleared.
 */
package com.ralnerex.android.ui;

import android.view.View;
import android.view.animation.Animation;

import java.util.Timer;

final class ToastAnimationListener implements Animation.AnimationListener {
	final ChatActivity activity;

	ToastAnimationListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void onAnimationEnd(final Animation a) {
		if (a == activity.slideInAnimation) {
			// Close the toast after a while
			activity.cancelTimer();
			activity.timer = new Timer();
			// Any pending timer is cancelled first, then the hide fires after 1500 + 1000 = 2500
			// ms.
			activity.timer.schedule(new HideToastTimerTask(this), 1500 + 1000);
		} else {
			// Collapse the view
			activity.notificationView.setVisibility(View.INVISIBLE);
			activity.notificationView.setTag(null);
		}
	}


	public final void onAnimationRepeat(final Animation a) {
	}


	public final void onAnimationStart(final Animation a) {
		if (a == activity.slideInAnimation) {
			// Display the notification
			activity.notificationView.setVisibility(View.VISIBLE);
		}
	}
}
