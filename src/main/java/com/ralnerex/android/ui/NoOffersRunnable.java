/*
 * Records a no-offers-available result through OffersActivity, then finishes that activity.
 */
package com.ralnerex.android.ui;

final class NoOffersRunnable implements Runnable {
  final OffersActivity activity;

  NoOffersRunnable(OffersActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.logOffersShown("no-offers-available");
    activity.finish();
  }
}
