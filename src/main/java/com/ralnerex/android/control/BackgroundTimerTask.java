/*
 * When the timer fires, stops the background control if there is no push registration, then
 * disconnects using the second value of the first timeout pair, clears the timer and refreshes.
 */
package com.ralnerex.android.control;

import java.util.TimerTask;

final class BackgroundTimerTask extends TimerTask {
  final BackgroundControl control;

  BackgroundTimerTask(BackgroundControl control) {
    this.control = control;
  }

  @Override
  public final void run() {
    if (!AppControl.getInstance2().hasPushRegistration()) {
      control.stop();
    }
    AppControl.getInstance2().disconnectInBackground(BackgroundControl.timeouts[0][1]);
    BackgroundControl.clearTimer(control, null);
    control.refresh();
  }
}
