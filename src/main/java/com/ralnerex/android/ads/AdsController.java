/*
 * Ads are available only when the device supports them and both ad-free sources have lapsed,
 * meaning AdFreeOffers.isAdFree and MarketControl.isExpired both return true. updateAdAvailability
 * recomputes this and tells listeners whenever it changes. loadAd prefers the MADS provider, whose
 * views report back asynchronously through AdDownloadListener and fall back to Admob on error or
 * no ad; otherwise it uses Admob directly. Providers are set after construction, and start must
 * run before any ad appears because adsAvailable begins false.
 */
package com.ralnerex.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.BelteZa.BelteZa;
import com.ralnerex.android.ads.AdsProvider.AdsLocation;
import com.google.ads.AdView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether ads are shown and builds ad views by location.
 */
public final class AdsController {

    private final MarketControl marketControl;
    private final AdFreeOffers freeOffers;
    private final AdTargetingControl targetingControl;

    /**
     * are ads supported at all on this device given its hw/sw config etc.
     */
    private final boolean supportsAds;

    /**
     * Whether ads should be delivered or not. NOTE that this is independent of supportsAds!!!
     */
    private volatile boolean adsAvailable = false;
    /**
     * When this is null, loadAd, initSdks, pauseAds and resumeAds act through admobProvider alone.
     */
    private MADSAdsProvider madsProvider;
    private AdmobAdsProvider admobProvider;
    /**
     * Listeners are matched by equals and hashCode, so adding one twice notifies it once;
     * iteration order is unspecified.
     */
    private final Set<AdsListener> listeners = new HashSet<AdsListener>(1);

    protected AdsController(final MarketControl marketControl, final AdFreeOffers freeOffers,
            final AdTargetingControl targetingControl, final boolean supportsAds) {

        this.marketControl = marketControl;
        this.freeOffers = freeOffers;
        this.targetingControl = targetingControl;
        this.supportsAds = supportsAds;
    }

    /**
     * Both flags must hold, because adsAvailable can be true on a device where supportsAds is
     * false.
     */
    private boolean isAvailable() {
        return adsAvailable && supportsAds;
    }

    protected AdsController setMadsProvider(final MADSAdsProvider madsProvider) {
        this.madsProvider = madsProvider;
        return this;
    }

    protected AdsController setAdmobProvider(final AdmobAdsProvider admobProvider) {
        this.admobProvider = admobProvider;
        return this;
    }

    /**
     * startBilling refreshes purchases first, so the purchase end date is known before
     * availability is computed here.
     */
    public void start() {
        marketControl.startBilling();
        updateAdAvailability();
    }

    /**
     * Loads an ad view for the given location; listeners are notified once it is ready.
     */
    public void loadAd(final Activity activity, final AdsLocation location) {
        // When ads are unavailable nothing is created and no listener hears anything.
        if (isAvailable()) {
            if (madsProvider != null) {
                // The listener carries the activity and location so that a fallback Admob view can
                // fill the same slot.
                final AdDownloadListener listener = new AdDownloadListener(this, activity, location);
                this.madsProvider.createAdView(activity, location, targetingControl.getTargetingInfo())
                        .setOnAdDownload(listener);
            } else if (admobProvider != null) {
                targetingControl.getTargetingInfo();
                notifyAdLoaded(admobProvider.createAdView(activity, location), location);
            }
        }
    }

    public void initSdks(final Context context) {
        if (isAvailable()) {
            if (madsProvider != null) {
                // the MADS SDK is initialized through a static method
                BelteZa.init(context);
            }

            if (admobProvider != null) {
                // nothing to be done here
            }
        }
    }

    /**
     * Called from loadAd, AdDownloadListener.end and both retry tasks; each listener gets the same
     * view.
     */
    public void notifyAdLoaded(final View adView, final AdsLocation location) {
        for (AdsListener listener : listeners) {
            listener.onAdShown(adView, location);
        }
    }

    public void addListener(final AdsListener listener) {
        listeners.add(listener);
    }

    protected AdView createAdmobView(final Activity activity, final AdsLocation location) {
        targetingControl.getTargetingInfo();
        return admobProvider.createAdView(activity, location);
    }

    public void stopMarketBilling() {
        marketControl.stopBilling();
    }

    public void removeListener(final AdsListener listener) {
        listeners.remove(listener);
    }

    public void updateAdAvailability() {
        // Example: an offer period ending tomorrow makes isAdFree false, so ads stay off even with
        // no purchase; a lapsed offer together with an active purchase also keeps them off until
        // isExpired turns true.
        final boolean consumerExpired = freeOffers.isAdFree();
        final boolean noPayments = marketControl.isExpired();

        final boolean newAndroidAdsAvailable = (consumerExpired && noPayments);

        // Listeners hear only changes, so a first call that yields false matches the initial value
        // and sends nothing.
        if (newAndroidAdsAvailable != adsAvailable) {
            adsAvailable = newAndroidAdsAvailable;
            for (AdsListener listener : listeners) {
                listener.onAdAvailabilityChanged(adsAvailable);
            }
        }
    }

    public boolean isAdReady() {
        return isAvailable();
    }

    public boolean canShowAds() {
        return isAvailable();
    }

    public AdTargetingControl getPreferences() {
        return targetingControl;
    }

    public AdFreeOffers getFreeOffers() {
        return freeOffers;
    }

    public MarketControl getMarketControl() {
        return marketControl;
    }

    /**
     * Returns null while ads are available. Otherwise it picks the later of the purchase end and
     * the offer end, and the purchase wins a tie: a purchase ending in 10 days and an offer ending
     * in 20 gives the offer date. Both ends can be null when ads are off only because the device
     * lacks support.
     */
    public Date getAdFreeExpiry() {
        Date adFreeExpiry = null;
        if (!isAvailable()) {

            final Date marketExpiry = marketControl.getExpirationDate();
            final Date flurryExpiry = freeOffers.getAdFreeUntil();

            // chose the one that is with expiration at the later date
            if (marketExpiry != null && (flurryExpiry == null || !marketExpiry.before(flurryExpiry))) {
                adFreeExpiry = marketExpiry;
            } else {
                adFreeExpiry = flurryExpiry;
            }
        }
        return adFreeExpiry;
    }

    /**
     * Pause and resume reach the MADS SDK only while ads are available, so a change in
     * availability between the two calls skips one of them.
     */
    public void resumeAds() {
        if (isAvailable()) {
            if (madsProvider != null) {
                BelteZa.resume();
            }

            if (admobProvider != null) {
                // nothing to be done here
            }
        }
    }

    public void pauseAds() {
        if (isAvailable()) {
            if (madsProvider != null) {
                BelteZa.sleepSession();
            }

            if (admobProvider != null) {
                // nothing to be done here
            }
        }
    }

}
