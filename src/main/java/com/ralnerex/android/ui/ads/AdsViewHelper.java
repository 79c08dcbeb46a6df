/*
 * Manages one banner slot in the activity's ads container. It asks the AdsController for a new ad
 * or refreshes the AdView already there, receives AdsListener callbacks, and posts runnables to
 * the UI thread that swap the banner in, load it or remove it. The enabled flag gates both
 * callbacks, so after setUIEnabled(false) ad events are ignored until it is set true again.
 * onAdShown also filters by location. Visibility changes go through setBannerVisible, which only
 * touches the container when the value actually differs.
 */
package com.ralnerex.android.ui.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evvario.mraid.adview.AdView;
import com.ralnerex.android.R;
import com.ralnerex.android.ads.AdsController;
import com.ralnerex.android.ads.AdsListener;
import com.ralnerex.android.ads.AdsProvider;

public class AdsViewHelper implements AdsListener {
    final ViewGroup container;
    final Activity activity;
    private boolean enabled;
    final AdsProvider.AdsLocation location;
    private final AdsController adsLoader;

    public AdsViewHelper(Activity activity, AdsController adsProvider, AdsProvider.AdsLocation location) {
        this.activity = activity;
        // The container may be null if the layout has no view with this id; hasBanner and
        // setBannerVisible tolerate that.
        container = (ViewGroup) activity.findViewById(R.id.sigin_ads);
        adsLoader = adsProvider;
        this.location = location;
        enabled = true;
    }

    public void loadAdView() {
        // Only the first child is checked. An existing AdView is refreshed in place. Anything else
        // starts a fresh load through the controller, including an empty container, where
        // getChildAt(0) returns null and so fails the instanceof test.
        View child = container.getChildAt(0);
        if (child instanceof AdView) {
            String message = location + ": loadAdView :: adView calling update()";
            ((AdView) child).update();
        } else {
            String message = location + ": loadAdView :: new one";
            adsLoader.loadAd(activity, location);
        }
    }

    @Override
    public final void onAdShown(View ad, AdsProvider.AdsLocation location) {
        // A helper only displays ads whose location equals its own.
        if (enabled && this.location.equals(location)) {
            activity.runOnUiThread(new BannerLoadedRunnable(this, ad));
        }
    }

    @Override
    public final void onAdAvailabilityChanged(boolean available) {
        if (enabled) {
            String message = location + ": onBannerEnabledStateChanged()..enabled: " + available;
            // The availability flag decides whether the runnable loads or removes the banner.
            activity.runOnUiThread(new BannerEnabledRunnable(this, available));
        }
    }

    public final void setUIEnabled(boolean enabled) {
        String message = "setUIEnabled..." + enabled;
        // Enabling never requests a new ad; it only re-shows a banner that is still attached.
        if (enabled) {
            if (hasBanner()) {
                setBannerVisible(true);
            }
        } else {
            removeBanner();
        }
        // The flag is stored after the banner is removed, so disabling always clears the view even
        // when it was already disabled.
        this.enabled = enabled;
    }

    public final boolean hasBanner() {
        // True for any child view, not only an AdView.
        return container != null && container.getChildCount() > 0;
    }


    public final void removeBanner() {
        if (hasBanner()) {
            container.removeAllViews();
        }
        // The container is hidden even when there was nothing to remove, so it always ends up
        // GONE.
        setBannerVisible(false);
    }

    public final void setBannerVisible(final boolean visible) {
        // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
        final int newVisibility = visible ? View.VISIBLE : View.GONE;
        if (container != null && newVisibility != container.getVisibility()) {
            String message = location + ": changeAdVisibility ---> " + (visible ? "VISIBLE" : "HIDDEN");
            container.setVisibility(newVisibility);
        }
    }


    public final ViewGroup getContainer() {
        return container;
    }
}
