/*
 * Offers-screen prompt whose next-show time is kept in SharedPreferences. shouldShow gates it on
 * the chat-visit counter and starts an offer refresh one visit before the prompt is due.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.OffersActivity;
import com.ralnerex.android.ui.SettingsActivity;

/**
 * Prompt for the offers screen. It is gated by whether the ad control shows ads, a stored
 * next-show time and the visit count.
 */
public final class AppCirclePrompt extends AdPrompt {

    private final SharedPreferences prefs;

    public AppCirclePrompt(SharedPreferences preferences) {
        prefs = preferences;
    }

    final void deferNextShow(int daysFromNow) {
        Editor edit = prefs.edit();
        long showTime = System.currentTimeMillis() + daysFromNow * DateUtils.DAY_IN_MILLIS;
        edit.putLong("APPCIRCLE_NEXTSHOWTIME", showTime).commit();
    }

    @Override
    final void show(Activity activity) {
        // From settings the extra marks the source as settings. Otherwise it is "link", and
        // REORDER_TO_FRONT brings an existing offers screen forward instead of stacking another.
        Intent offerIntent = new Intent(activity, OffersActivity.class);
        if (activity instanceof SettingsActivity) {
            offerIntent.putExtra("offers.initiator", "settings");
        } else {
            offerIntent.putExtra("offers.initiator", "link")
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        activity.startActivity(offerIntent);
    }

    public final boolean shouldShow() {
        boolean shouldShow = false;
        AppControl controller = AppControl.getInstance2();

        if (controller.getAdControl().canShowAds()) {
            // The default -1 stands for no stored time, which any current time passes.
            if (System.currentTimeMillis() >= prefs.getLong("APPCIRCLE_NEXTSHOWTIME", -1L)) {
                // Cycles every 10 visits. A counter of 19 gives 9, which refreshes offers on a new
                // thread ahead of 20. A counter of 20 gives 0, and the prompt shows.
                int visitIndex = controller.getUiControl().getChatLeftCounter() % 10;
                if (visitIndex == 9) {
                    new Thread(new AppCircleTask(this)).start();
                }

                shouldShow = visitIndex == 0;
            }
        }

        return shouldShow;
    }
}
