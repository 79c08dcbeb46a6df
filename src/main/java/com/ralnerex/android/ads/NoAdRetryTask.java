/*
 * Runs on the main thread when MADS returns no ad, putting an Admob view in the same slot and
 * reporting it to listeners.
 */
package com.ralnerex.android.ads;

import com.google.ads.AdView;

final class NoAdRetryTask implements Runnable {
    final AdDownloadListener listener;

    NoAdRetryTask(final AdDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // create Admob AdView
        final AdView googleAdView = listener.controller.createAdmobView(listener.activity, listener.location);
        listener.controller.notifyAdLoaded(googleAdView, listener.location);
    }
}
