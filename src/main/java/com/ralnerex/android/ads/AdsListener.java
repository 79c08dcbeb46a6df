/*
 * Callbacks from AdsController: a view ready for a location, and each flip in ad availability.
 */
package com.ralnerex.android.ads;

import android.view.View;

import com.ralnerex.android.ads.AdsProvider.AdsLocation;

public interface AdsListener {

    void onAdShown(final View adView, final AdsLocation location);

    void onAdAvailabilityChanged(final boolean adsAvailable);
}
