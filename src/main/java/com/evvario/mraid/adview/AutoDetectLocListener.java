package com.evvario.mraid.adview;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.evvario.mraid.jsbridge.listeners.LocListener;

/**
 * Autodetects the location of the user's phone and saves the location data within the Ad server request and the auto-detect parameters.
 */
class AutoDetectLocListener extends LocListener {
    final AdViewCore core;
    final AutoDetectParameters autoDetectParameters;

    /**
     *
     * @param core Adview core where this is called.
     * @param context The context of the application
     * @param refreshRate The refresh rate of location updates
     * @param offSet The minimum distance before an update is resubmitted
     * @param method The method of location detection (gps, network, passive)
     * @param loop The looper to run the event
     * @param autoDetectParameters The parameters to store the detected location in
     */
    AutoDetectLocListener(AdViewCore core, Context context, int refreshRate, float offSet, String method, Looper loop, AutoDetectParameters autoDetectParameters) {
        super (context, refreshRate, offSet, method, loop);
        this.core = core;
        this.autoDetectParameters = autoDetectParameters;
    }

    @Override
    public void fail(String error) {}

    @Override
    public void success(Location location) {
        try {
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            // The bearing in degrees is stored as rad; it is 0.0 when the fix has no bearing.
            final double rad = location.getBearing();
            // Coordinates are stored as decimal strings, for example 52.37, in both the request
            // and the parameters.
            core.adserverRequest.setLatitude(Double.toString(lat));
            core.adserverRequest.setLongitude(Double.toString(lng));
            autoDetectParameters.setLatitude(Double.toString(lat));
            autoDetectParameters.setLongitude(Double.toString(lng));
            autoDetectParameters.setRad(Double.toString(rad));
        } catch (Exception e) {
            // Any failure is only printed, and fields set before it keep their new values.
            e.printStackTrace();
        }
    }
}
