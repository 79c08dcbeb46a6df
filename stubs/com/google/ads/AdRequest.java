/*
 * Stand-in for the AdMob SDK (com.google.ads.AdRequest). A plain stand-in written from the app's
 * calls (AdmobAdsProvider: new AdRequest()); not the vendor's code.
 */
package com.google.ads;

/**
 * A request for one ad. The app sets no targeting on it, so the stand-in carries nothing.
 */
public class AdRequest {

    /**
     * Makes an empty request.
     */
    public AdRequest() {
    }
}
