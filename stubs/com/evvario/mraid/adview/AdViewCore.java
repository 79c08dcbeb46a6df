/*
 * Stand-in for the MRAID ad SDK ("MADS", com.evvario.mraid.adview.AdViewCore). A plain stand-in
 * written from the app's calls (AdDownloadListener, AdsController); not the vendor's code.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The base of the ad views: holds the listener that hears how an ad download ended.
 */
public abstract class AdViewCore extends FrameLayout {

    /**
     * Hears how the download of an ad went. Called on the main thread.
     */
    public interface OnAdDownload {

        /**
         * A download started.
         *
         * @param adView the view
         */
        void begin(AdView adView);

        /**
         * An ad was downloaded and is shown in the view.
         *
         * @param adView the view
         */
        void end(AdView adView);

        /**
         * The download failed.
         *
         * @param adView the view
         * @param error  what went wrong
         */
        void error(AdView adView, String error);

        /**
         * There was no ad to show.
         *
         * @param adView the view
         */
        void noad(AdView adView);
    }

    /** The listener, read when a download ends. */
    volatile OnAdDownload onAdDownload;

    AdViewCore(final Context context) {
        super(context);
    }

    /**
     * Sets who hears how downloads end. A download already started reports to the listener set
     * when it ends.
     *
     * @param listener the listener, or null
     */
    public void setOnAdDownload(final OnAdDownload listener) {
        onAdDownload = listener;
    }
}
