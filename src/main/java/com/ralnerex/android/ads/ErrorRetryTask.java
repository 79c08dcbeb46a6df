/*
 * Runs on the main thread after a MADS download error, building an Admob view for the same slot
 * and reporting it.
 */
package com.ralnerex.android.ads;

import com.google.ads.AdView;

final class ErrorRetryTask implements Runnable {
    final AdDownloadListener listener;

    ErrorRetryTask(final AdDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AdView googleAdView = listener.controller.createAdmobView(listener.activity, listener.location);
        listener.controller.notifyAdLoaded(googleAdView, listener.location);
    }
}
