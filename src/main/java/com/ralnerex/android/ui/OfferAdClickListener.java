/*
 * Click handler that starts the purchase of the no-ads item through the market control, logs the
 * click and closes OffersActivity.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.ads.MarketControl;
import com.ralnerex.android.control.AppControl;

final class OfferAdClickListener implements View.OnClickListener {
  final OffersActivity activity;
  final View view;

  OfferAdClickListener(OffersActivity activity, View view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void onClick(View v) {
    MarketControl playStore = AppControl.create(activity.getApplicationContext()).getAdControl().getMarketControl();
    // The stored view is disabled before the purchase starts, so further taps on it are ignored.
    view.setEnabled(false);
    playStore.purchaseItem(MarketControl.getNoAdsItemId());
    activity.logOffersShown("ralnerex-offer-clicked");
    activity.finish();
  }
}
