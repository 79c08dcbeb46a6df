/*
 * Stand-in for the MRAID ad SDK's analytics session ("Evvario",
 * com.evvario.android.evvarioAPI.Evvario). A plain stand-in written from the calls of the stand-in
 * ad views and of the in-tree SDK copy that is built (SessionResumeThread, SessionSleepThread); not
 * the vendor's code.
 */
package com.evvario.android.evvarioAPI;

import android.util.Log;

/**
 * Counts ad views for the ad session. Nothing is sent anywhere; every call is written
 * to the Android log under the tag {@value #TAG}.
 */
public final class Evvario {

    /** Log tag of every line this stand-in writes. */
    public static final String TAG = "Evvario";

    private static final Evvario INSTANCE = new Evvario();

    private boolean sessionActive;
    private int adViews;

    private Evvario() {
    }

    /**
     * @return the one instance; never null
     */
    public static Evvario getInstance() {
        return INSTANCE;
    }

    /**
     * Starts or resumes the ad session.
     */
    public synchronized void initializeSession() {
        sessionActive = true;
        Log.i(TAG, "session started");
    }

    /**
     * Puts the ad session to sleep.
     */
    public synchronized void sleepSession() {
        sessionActive = false;
        Log.i(TAG, "session asleep after " + adViews + " ad views");
    }

    /**
     * Counts an ad shown.
     *
     * @param zone       the ad zone id
     * @param campaignId the ad's campaign
     */
    public synchronized void registerAdView(final String zone, final String campaignId) {
        adViews++;
        Log.i(TAG, "ad view: zone " + zone + ", campaign " + campaignId + (sessionActive ? "" : " (no session)"));
    }
}
