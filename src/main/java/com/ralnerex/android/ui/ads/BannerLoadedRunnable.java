/*
 * Installs a newly shown ad view in the helper's container on the UI thread. It first removes any
 * previous banner so only this one remains, hooks expand and close events when the view is a
 * BelteZa, and then makes the container visible.
 */
package com.ralnerex.android.ui.ads;

import android.view.View;

import com.BelteZa.BelteZa;

final class BannerLoadedRunnable implements Runnable {
    final AdsViewHelper helper;
    final View view;

    BannerLoadedRunnable(AdsViewHelper helper, View view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public final void run() {
        this.helper.removeBanner();
        if (this.view instanceof BelteZa) {
            ((BelteZa) this.view).setAdExpandListener(new AdExpandCallback(this));
        }
        this.helper.container.addView(this.view);
        this.helper.setBannerVisible(true);
    }
}
