/*
 * Applies an ad availability change on the UI thread. It loads or refreshes the banner when ads
 * become available and removes it when they do not. Any exception is logged with the helper's
 * location instead of propagating.
 */
package com.ralnerex.android.ui.ads;

import android.util.Log;

final class BannerEnabledRunnable implements Runnable {
    final AdsViewHelper helper;
    final boolean enabled;

    BannerEnabledRunnable(AdsViewHelper helper, boolean enabled) {
        this.helper = helper;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        try {
            if (this.enabled) {
                this.helper.loadAdView();
            } else {
                this.helper.removeBanner();
            }
        } catch (Exception e) {
            Log.e("AdsViewHelper", new StringBuilder().append(this.helper.location).append(": Could not refresh AdView").toString(), e);
        }
    }
}
