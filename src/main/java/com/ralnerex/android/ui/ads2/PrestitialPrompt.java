/*
 * Schedules the prestitial screen using a stored not-before time, a stored show count that must
 * stay below 20, and per-session flags. Odd counts are shown through canShow and even counts
 * through isReady. isReady also needs exactly two events counted by incrementEventCount.
 * recordShown bumps the count and waits three days, and reset starts a new session.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.ralnerex.android.attachment.Clock;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.PrestitialActivity;

public final class PrestitialPrompt extends AdPrompt {

    private final SharedPreferences prefs;
    private boolean shownThisSession = false;
    private int eventCount = 0;

    public PrestitialPrompt(SharedPreferences preferences) {
        prefs = preferences;

        // On first run 0 means unset, so the earliest showing is placed three days out.
        if (this.getTimestamp() == 0L)
            this.saveTimestamp(Clock.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3);
    }

    private void saveTimestamp(long timestamp) {
        prefs.edit().putLong("stitial_settings_timestamp", timestamp).commit();
    }

    /**
     * Example: with a count of 3, parity 1 passes once now is past the timestamp. A count of 20
     * never passes.
     */
    private boolean isEligible(int parity) {
        boolean eligible = false;

        if (!shownThisSession) {
            int shownAmount = prefs.getInt("stitial_settings_shown_amount", 0);
            if (shownAmount % 2 == parity && Clock.currentTimeMillis() > this.getTimestamp()
                    && shownAmount < 20
                    && !AppControl.getInstance2().isXmsInstalled()) {
                eligible = true;
            }
        }

        return eligible;
    }

    private long getTimestamp() {
        return prefs.getLong("stitial_settings_timestamp", 0L);
    }

    final void deferBy(int days) {
        this.saveTimestamp(Clock.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * days);
    }

    @Override
    final void show(Activity activity) {
        Intent i = new Intent(activity, PrestitialActivity.class);
        activity.startActivity(i);
        shownThisSession = true;
    }

    public final boolean canShow() {
        return isEligible(1);
    }

    public final boolean isReady() {
        // A third event makes this false until reset clears the count.
        return (eventCount == 2) && isEligible(0);
    }

    public final void recordShown() {
        int shownAmount = prefs.getInt("stitial_settings_shown_amount", 0);
        ++shownAmount;
        prefs.edit().putInt("stitial_settings_shown_amount", shownAmount).commit();
        this.deferBy(3);
        shownThisSession = true;
    }

    public final void reset() {
        shownThisSession = false;
        eventCount = 0;
    }

    public final void incrementEventCount() {
        ++this.eventCount;
    }
}
