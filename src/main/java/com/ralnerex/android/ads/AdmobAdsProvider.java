/*
 * Builds an Admob view for a screen location. The publisher id is chosen by location, and a new
 * AdRequest is passed to the view before it is returned, so the caller gets a view at once.
 */
package com.ralnerex.android.ads;

import android.app.Activity;

import com.ralnerex.util.Logger;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public final class AdmobAdsProvider implements AdsProvider<AdView> {

    public static AdView createAdView(final Activity activity, final AdsLocation location) {
        //  create a new AdView and configure!
        Logger.log("MADS", "AdmobAdsProvider :: getAdView() called for location: " + location);

        final String admobID;// google publisher id
        switch (location) {
            case CONTACTS_LIST:
                admobID = "ADMOB_PUBLISHER_ID_CONTACTS_LIST";
                break;
            case CHAT:
                admobID = "ADMOB_PUBLISHER_ID_CHAT";
                break;
            // Only CONTACTS_LIST and CHAT have ids; any other value throws
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("no publish id for location: " + location);
        }

        final AdView googleAdView = new AdView(activity, com.google.ads.d.b, admobID);
        googleAdView.a(new AdRequest());
        return googleAdView;
    }
}
