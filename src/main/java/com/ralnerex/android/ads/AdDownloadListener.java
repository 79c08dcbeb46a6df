/*
 * Receives download outcomes for a MADS ad view started by AdsController.loadAd. A finished
 * download hands the MADS view to the controller's listeners. An error or a missing ad posts a
 * retry task to the main thread, and that task builds an Admob view for the same activity and
 * location instead. The fields are package-visible so those retry tasks can read them.
 */
package com.ralnerex.android.ads;

import android.app.Activity;

import com.evvario.mraid.adview.AdView;
import com.evvario.mraid.adview.AdViewCore;
import com.ralnerex.android.ads.AdsProvider.AdsLocation;
import com.ralnerex.android.commons.AndroidUtils;

final class AdDownloadListener implements AdViewCore.OnAdDownload {

    final Activity activity;
    final AdsLocation location;
    final AdsController controller;

    AdDownloadListener(final AdsController controller, final Activity activity, final AdsLocation location) {
        this.controller = controller;
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void begin(final AdView adView) {
        final String logMessage = "begin() " + adView;
    }

    @Override
    public void end(final AdView adView) {
        final String logMessage = "OnAdDownload :: end() " + adView;
        // The MADS view is reported only after its download ends, whereas loadAd reports Admob
        // views at once.
        controller.notifyAdLoaded(adView, location);
    }

    @Override
    public void error(final AdView adView, final String error) {
        final String logMessage = "OnAdDownload :: error()...adView: " + adView + ", error: " + error;

        // retry with Google admob on the main thread
        AndroidUtils.runOnMainThread(activity, new ErrorRetryTask(this));
    }

    @Override
    public void noad(final AdView adView) {
        final String logMessage = "OnAdDownload :: noad() " + adView;

        // retry with Google admob on the main thread
        AndroidUtils.runOnMainThread(activity, new NoAdRetryTask(this));
    }

}
