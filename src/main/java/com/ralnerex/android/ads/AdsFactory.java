/*
 * Builds the AdsController for the running platform version. Below API 11 only Admob is installed;
 * from API 11 on both MADS and Admob are set, and loadAd then prefers MADS with Admob as its
 * fallback.
 */
package com.ralnerex.android.ads;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralnerex.android.commons.AndroidUtils;

public final class AdsFactory {

    private AdsFactory() {
    }

    public static final AdsController createAdsController(final Context context) {

        final AdsController controller;

        if ((Build.VERSION.SDK_INT < 11)) {
            // older than Honeycomb: Admob only
            controller = buildController(context)
                    .setAdmobProvider(new AdmobAdsProvider());
        } else {
            controller = buildController(context)
                    .setMadsProvider(new MADSAdsProvider()).setAdmobProvider(new AdmobAdsProvider());
        }

        return controller;
    }

    /**
     * supportsAds is false only for an emulator on API 9 or 10. An emulator on API 10 gets false,
     * while a device on API 10 or an emulator on API 15 gets true. Each call builds fresh market,
     * offer and targeting controls.
     */
    private static final AdsController buildController(Context context) {
        return new AdsController(new MarketControl(context),
                new AdFreeOffers(),
                new AdTargetingControl(PreferenceManager.getDefaultSharedPreferences(context)),
                !AndroidUtils.isEmulator() || Build.VERSION.SDK_INT < 9 || Build.VERSION.SDK_INT > 10);
    }

}
