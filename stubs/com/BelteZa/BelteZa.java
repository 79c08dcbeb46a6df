/*
 * Stand-in for the MRAID ad SDK's entry class ("MADS", com.BelteZa.BelteZa). A plain stand-in
 * written from the app's calls (MADSAdsProvider, AdsController, ui/ads/BannerLoadedRunnable);
 * not the vendor's code.
 */
package com.BelteZa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evvario.android.evvarioAPI.Evvario;
import com.evvario.mraid.adview.AdView;
import com.evvario.mraid.jsbridge.listeners.AdExpandListener;

/**
 * The MADS ad banner for one zone, plus the SDK's start, resume and sleep calls, which run the
 * {@link Evvario} ad session. No ad server is reached, so the secret is not kept.
 */
public class BelteZa extends AdView {

    private static final String TAG = "MADSStandIn";

    /** Kept for the banner's life; the stand-in never expands, so it is never called. */
    private AdExpandListener adExpandListener;

    /**
     * @param activity the screen
     * @param secret   the zone's secret
     * @param zoneId   the zone id
     */
    public BelteZa(final Activity activity, final String secret, final String zoneId) {
        super(activity, zoneId);
    }

    /**
     * @param listener told when the banner expands or closes, or null
     */
    public void setAdExpandListener(final AdExpandListener listener) {
        adExpandListener = listener;
    }

    /**
     * Starts the SDK and its ad session.
     *
     * @param context the app's context
     */
    public static void init(final Context context) {
        Log.i(TAG, "SDK started");
        Evvario.getInstance().initializeSession();
    }

    /**
     * Resumes the ad session.
     */
    public static void resume() {
        Evvario.getInstance().initializeSession();
    }

    /**
     * Puts the ad session to sleep.
     */
    public static void sleepSession() {
        Evvario.getInstance().sleepSession();
    }
}
