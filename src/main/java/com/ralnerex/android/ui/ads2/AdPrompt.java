package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Something the navigator can show over an activity. Each subclass decides how it is shown.
 */
public abstract class AdPrompt {

    abstract void show(Activity activity);

    /**
     * Returns ms until the next showing stored under the key, never below 0x4e20 ms (20,000 ms).
     * The first call stores a time one day ahead, so a fresh install waits a day before the first
     * showing.
     */
    static long delayUntilNextShow(final SharedPreferences prefs, final String nextShowKey) {
        long delay = 0x4e20L;
        long currentTime = System.currentTimeMillis();
        long nextShowTimestamp = prefs.getLong(nextShowKey, 0);
        if (nextShowTimestamp == 0) {
            nextShowTimestamp = DateUtils.DAY_IN_MILLIS + currentTime;
            prefs.edit().putLong(nextShowKey, nextShowTimestamp).commit();
        }

        // A next-show time already past gives a negative gap, so the 20,000 ms floor applies.
        if (nextShowTimestamp - currentTime > delay)
            delay = nextShowTimestamp - currentTime;
        return delay;
    }
}
