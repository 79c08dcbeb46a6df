/*
 * Survey prompt whose show count and next-show time are kept in SharedPreferences.
 * ActivityNavigator posts it using getRemainingDelay and defers it, and recordShown sets the next
 * showing three days ahead.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.SurveyActivity;

public final class SurveyPrompt extends AdPrompt {

    private final SharedPreferences prefs;

    public SurveyPrompt(SharedPreferences preferences) {
        prefs = preferences;
    }

    public final void recordShown() {
        int timesShown = prefs.getInt("SURVEY_SHOWNCOUNT", 0);
        ++timesShown;
        Editor props = prefs.edit();
        long showTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 3);
        // Count and next-show time are committed together.
        props.putInt("SURVEY_SHOWNCOUNT", timesShown).putLong("SURVEY_NEXTSHOW", showTime)
                .commit();
    }

    /**
     * Replaces the next-show time; deferNextShow(1) gives now + 86,400,000 ms.
     */
    final void deferNextShow(int daysFromNow) {
        Editor properties = prefs.edit();
        long showTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * daysFromNow);
        properties.putLong("SURVEY_NEXTSHOW", showTime).commit();
    }

    @Override
    final void show(Activity activity) {
        Intent i = new Intent(activity, SurveyActivity.class);
        activity.startActivity(i);
    }

    /**
     * Returns ms until the survey may show, or -1 when no ads are shown or targeting info was
     * provided. Otherwise the result is never below 0x4e20 ms (20,000 ms).
     */
    final long getRemainingDelay() {
        long delay = -1L;
        // Gated on the ad control's isAdReady, not canShowAds as the remove-ads prompt is. It also
        // stays off while targeting_info_provided is true.
        if (AppControl.getInstance2().getAdControl().isAdReady() && !prefs.getBoolean("targeting_info_provided", false)) {
            delay = delayUntilNextShow(prefs, "SURVEY_NEXTSHOW");
        }

        return delay;
    }
}
