package com.ralnerex.android.ads;

import android.app.Activity;
import android.graphics.Color;

import com.BelteZa.BelteZa;
import com.evvario.mraid.adview.AdView;
import com.ralnerex.util.Logger;
import com.ralnerex.sdk.Gender;

import java.util.Locale;

/**
 * Used for configuration of Mads and creating an AdView.
 */
public final class MADSAdsProvider implements AdsProvider<AdView> {

    /**
     * Builds a MADS view for the location and starts loading it; download results go to whatever
     * listener the caller sets.
     */
    public final AdView createAdView(final Activity activity, final AdsLocation location, final AdTargeting targeting) {
        //  create a new AdView and configure!
        Logger.log("MADS", " MADSAdsProvider :: getAdView() called for location: " + location);

        AdConfig adConfig = null;

        // Each location maps to the config of the same name.
        switch (location) {
            case CHAT:
                adConfig = AdConfig.CHAT;
                break;
            case CONTACTS_LIST:
                adConfig = AdConfig.CONTACTS_LIST;
                break;
        }

        final AdView adView = configAds(activity, adConfig, targeting);
        adView.setEnableExpandInActivity(true);

        return adView;
    }

    /**
     * Per-placement MADS credentials and ad type. The position of each constant feeds the starting
     * view id in configAds, so reordering them changes the ids.
     */
    public enum AdConfig {
        CONTACTS_LIST("MADS_SECRET_CONTACTS_LIST", "MADS_ZONE_ID_CONTACTS_LIST", Type.inline),
        CHAT("MADS_SECRET_CHAT", "MADS_ZONE_ID_CHAT", Type.inline),
        TEST_MADS_INLINE("MADS_SECRET_TEST_INLINE", "MADS_ZONE_ID_TEST_INLINE", Type.inline),
        TEST_MADS_OVERLAY("MADS_SECRET_TEST_OVERLAY", "MADS_ZONE_ID_TEST_OVERLAY", Type.overlay);

        private final String secret;
        private final String zoneId;
        private Type type;

        AdConfig(String secret, String zoneId, Type type) {
            this.secret = secret;
            this.zoneId = zoneId;
            this.type = type;
        }

        public final String getSecret() {
            return secret;
        }

        public final Type getType() {
            return type;
        }

        public final String getZoneId() {
            return zoneId;
        }
    }

    public enum Type {
        inline, overlay, interstitial
    }

    /**
     * Returns null when adConfig is null; otherwise a view that has already started loading.
     */
    private static AdView configAds(final Activity activity, final AdConfig adConfig, final AdTargeting targeting) {
        AdView adView = null;
        if (adConfig != null) {
            Logger.log("MADSAdsProvider", "configuring AdView for: " + adConfig);

            final String secret = adConfig.getSecret();
            final String zoneId = adConfig.getZoneId();
            adView = new BelteZa(activity, secret, zoneId);

            adView.close();
            adView.setBackgroundColor(Color.TRANSPARENT);

            // pick a view id that is not already in use in this activity, starting from a fixed value
            // offset by the position of the config
            adView.setId(findFreeViewId(activity, adConfig.ordinal() + 155));

            if (targeting != null) {

                adView.setAge(targeting.getAge());
                final Gender gender = targeting.getGender();
                if (gender != null) {
                    // Locale.ENGLISH keeps the lowercasing independent of the device locale.
                    adView.setGender(gender.name().toLowerCase(Locale.ENGLISH));
                }
            }
            adView.setInternalBrowser(false);
            adView.setContentAlignment(false);
            adView.setLocationDetection(true);
            // The Type constant's name is passed as a string, so renaming a constant changes what
            // the SDK receives.
            adView.setMadsAdType(adConfig.getType().name());
            adView.setUpdateTime(45);
            adView.update();
        }

        return adView;
    }

    /**
     * Find free View ID, startId is any ID to start searching from
     *
     * @param activity Activity to find the ID from
     * @param startId  Starting pointing for searching the ID
     * @return Return number representing ID that is yet to be used
     */
    private static int findFreeViewId(final Activity activity, final int startId) {
        int id = startId;
        while (activity.findViewById(id) != null) {
            id++;
        }
        return id;
    }
}
