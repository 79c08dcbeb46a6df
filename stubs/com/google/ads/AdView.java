/*
 * Stand-in for the AdMob SDK (com.google.ads.AdView). A plain stand-in written from the app's
 * calls (AdmobAdsProvider, AdsController, NoAdRetryTask, ErrorRetryTask); not the vendor's code.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. No ad network is reached: loading a request with {@link #a(AdRequest)} shows a
 * plain "Advertisement" label of the banner's size, so the screen shows where the ad would be.
 */
public class AdView extends FrameLayout {

    private static final String TAG = "AdMobStandIn";

    private final d size;
    private final String publisherId;

    /**
     * Makes an empty banner; nothing is shown until a request is loaded.
     *
     * @param activity    the screen that shows the banner
     * @param size        the banner size
     * @param publisherId the publisher id of the banner's placement
     */
    public AdView(final Activity activity, final d size, final String publisherId) {
        super(activity);
        this.size = size;
        this.publisherId = publisherId;
    }

    /**
     * Loads an ad for the request (obfuscated name of "load"). The stand-in shows its label at
     * once, on the calling thread.
     *
     * @param request the request; the stand-in reads nothing from it
     */
    public void a(final AdRequest request) {
        Log.i(TAG, "ad requested for publisher id " + publisherId + ", size " + size);
        removeAllViews();
        final float density = getResources().getDisplayMetrics().density;
        final TextView label = new TextView(getContext());
        label.setText("Advertisement (AdMob stand-in)");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (size.height * density)));
    }
}
