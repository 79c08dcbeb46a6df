/*
 * Remove-ads prompt whose schedule is kept in SharedPreferences as a next-show time, a shown count
 * and a don't-remind flag. ActivityNavigator reads getDelayMillis to decide when to post the
 * prompt and calls deferNextShow to push it back. recordShown advances the count and sets the next
 * showing a week ahead.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.ralnerex.android.control.AppControl;

public final class ActionChecker extends AdPrompt {

    private final SharedPreferences prefs;

    public ActionChecker(SharedPreferences preferences) {
        prefs = preferences;
    }

    /**
     * Overwrites the next-show time with now plus whole days. DAY_IN_MILLIS is a long, so the
     * product is computed in long; deferNextShow(1) stores now + 86,400,000 ms.
     */
    final void deferNextShow(int daysFromNow) {
        Editor edit = prefs.edit();
        long showTime = System.currentTimeMillis() + daysFromNow * DateUtils.DAY_IN_MILLIS;
        edit.putLong("RAD_NEXTSHOW", showTime).commit();
    }

    @Override
    final void show(Activity activity) {
        activity.showDialog(8);
    }

    public final void setDontRemind(boolean dontRemind) {
        prefs.edit().putBoolean("RAD_DONTREMIND", dontRemind).commit();
    }

    /**
     * True once the stored count is at least 3, since a count of 3 gives 3 + 1 = 4, which passes.
     */
    public final boolean shouldShow() {
        int timesShown = prefs.getInt("RAD_SHOWNCOUNT", 0) + 1;
        return (long) timesShown >= 4L;
    }

    /**
     * Count and next-show time go into one commit, so they change together; the next showing is
     * set 7 days ahead.
     */
    public final void recordShown() {
        int timesShown = prefs.getInt("RAD_SHOWNCOUNT", 0) + 1;
        String message = "Remove ads dialog has now been shown " + timesShown + " times.";
        Editor properties = prefs.edit();
        int days = 7;
        long showTime = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * days);
        properties.putInt("RAD_SHOWNCOUNT", timesShown).putLong("RAD_NEXTSHOW", showTime).commit();
    }

    // -1 while no ads are shown or the user asked not to be reminded. Otherwise the time until
    // the stored next showing (AdPrompt.delayUntilNextShow).
    final long getDelayMillis() {
        long delay = -1L;
        if (AppControl.getInstance2().getAdControl().canShowAds() && !prefs.getBoolean("RAD_DONTREMIND", false)) {
            delay = delayUntilNextShow(prefs, "RAD_NEXTSHOW");
        }
        return delay;
    }
}
