/*
 * Click handler for an offer. It accepts the offer with the given id through the activity's offer
 * store, logs the click and closes OffersActivity.
 */
package com.ralnerex.android.ui;

import android.view.View;

final class OfferClickListener implements View.OnClickListener {
  final OffersActivity activity;
  final com.flurry.android.h offer;
  final long offerId;

  OfferClickListener(OffersActivity activity, com.flurry.android.h offer, long offerId) {
    this.activity = activity;
    this.offer = offer;
    this.offerId = offerId;
  }

  @Override
  public final void onClick(View v) {
    final String debugMessage = "OfferButton onClick was called  - " + offer.a();

    // Only offerId is passed on; the offer object here feeds only the debug string.
    activity.offerStore.acceptOffer(activity, offerId);
    activity.logOffersShown("flurry-offer-clicked");
    activity.finish();
  }
}
