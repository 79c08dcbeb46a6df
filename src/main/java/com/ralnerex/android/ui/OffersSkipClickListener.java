/*
 * Skip-button handler that logs the "skip" result through OffersActivity and finishes it without
 * taking any offer.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class OffersSkipClickListener implements View.OnClickListener {
  final OffersActivity activity;

  OffersSkipClickListener(OffersActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.logOffersShown("skip");
    activity.finish();
  }
}
