/*
 * Stand-in for the MRAID ad SDK ("MADS", com.evvario.mraid.adview.AdView). A plain stand-in
 * written from the app's calls (MADSAdsProvider, AdDownloadListener, AdsController,
 * ui/ads/AdsViewHelper; in-tree AdContainer); not the vendor's code.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvario.android.evvarioAPI.Evvario;

/**
 * An MRAID ad banner. No ad server is reached: {@link #update()} "downloads" a plain
 * "Advertisement" label and then tells the download listener, later on the main thread (so a
 * listener set right after {@code update()} still hears it). The answer is {@code end} unless
 * the system property {@code mads.standin.answer} is {@code noad} or {@code error}. The stand-in
 * never refreshes by itself, never expands and opens no browser.
 */
public class AdView extends AdViewCore {

    private static final String TAG = "MADSStandIn";
    private static final int BANNER_HEIGHT_DP = 50;

    private final String zone;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean expandInActivity;
    private boolean internalBrowser;
    private boolean contentAlignment;
    private boolean locationDetection;
    private int age;
    private String gender;
    private String madsAdType;
    private int updateTime;

    /**
     * An empty banner for an ad zone; nothing is shown until {@link #update()}.
     *
     * @param context the screen
     * @param zone    the ad zone id
     */
    protected AdView(final Context context, final String zone) {
        super(context);
        this.zone = zone;
    }

    /**
     * @param enabled whether an expanded ad would open in its own screen
     */
    public void setEnableExpandInActivity(final boolean enabled) {
        expandInActivity = enabled;
    }

    /**
     * @param age the user's age, for targeting; 0 or less when unknown
     */
    public void setAge(final int age) {
        this.age = age;
    }

    /**
     * @param gender the user's gender, for targeting, e.g. "male"
     */
    public void setGender(final String gender) {
        this.gender = gender;
    }

    /**
     * @param enabled whether a clicked ad would open in a browser inside the app
     */
    public void setInternalBrowser(final boolean enabled) {
        internalBrowser = enabled;
    }

    /**
     * @param enabled whether the ad content would be aligned by the view
     */
    public void setContentAlignment(final boolean enabled) {
        contentAlignment = enabled;
    }

    /**
     * @param enabled whether the device location would be sent for targeting
     */
    public void setLocationDetection(final boolean enabled) {
        locationDetection = enabled;
    }

    /**
     * @param adType the ad type, e.g. "inline" or "overlay"
     */
    public void setMadsAdType(final String adType) {
        madsAdType = adType;
    }

    /**
     * @param seconds how often a real banner would fetch a new ad; the stand-in does not
     */
    public void setUpdateTime(final int seconds) {
        updateTime = seconds;
    }

    /**
     * Takes the shown ad away; the view stays empty until the next {@link #update()}.
     */
    public void close() {
        removeAllViews();
    }

    /**
     * Fetches an ad. The listener is told on the main thread, after this returns.
     */
    public void update() {
        Log.i(TAG, "update: zone " + zone + ", type " + madsAdType + ", age " + age + ", gender " + gender
                + ", location " + locationDetection + ", internal browser " + internalBrowser
                + ", alignment " + contentAlignment + ", expand in activity " + expandInActivity
                + ", update time " + updateTime);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishDownload();
            }
        });
    }

    private void finishDownload() {
        final OnAdDownload listener = onAdDownload;
        if (listener != null) {
            listener.begin(this);
        }
        final String answer = System.getProperty("mads.standin.answer", "end");
        if ("noad".equals(answer)) {
            Log.i(TAG, "zone " + zone + ": no ad");
            if (listener != null) {
                listener.noad(this);
            }
        } else if ("error".equals(answer)) {
            Log.i(TAG, "zone " + zone + ": error");
            if (listener != null) {
                listener.error(this, "stand-in error");
            }
        } else {
            showLabel();
            Evvario.getInstance().registerAdView(zone, "stand-in");
            if (listener != null) {
                listener.end(this);
            }
        }
    }

    private void showLabel() {
        removeAllViews();
        final TextView label = new TextView(getContext());
        label.setText("Advertisement (MADS stand-in)");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        final float density = getResources().getDisplayMetrics().density;
        addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (BANNER_HEIGHT_DP * density)));
    }
}
