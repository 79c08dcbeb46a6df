/*
 * Decides which ad-related prompt to show for each activity, and when. tryShowFor runs as an
 * activity comes up and shows the first-contact notice, the prestitial or nothing. For the main
 * screen it also posts a delayed remove-ads or survey prompt on a main-looper Handler.
 * onActivityPaused and onResume cancel or repost that task, keyed on the resumed flag. showPrompt
 * shows a prompt at once after pushing the other prompts at least a day out.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.ContactListActivity;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.android.ui.StartupActivity;

import java.util.HashMap;
import java.util.Map;

public final class ActivityNavigator {

    /**
     * Read by AdShowTask to find the current main activity when a posted prompt fires.
     */
    final AppControl controller;
    private final PrestitialPrompt prestitialPrompt;
    private final ActionChecker removeAdsPrompt;
    private final SurveyPrompt surveyPrompt;
    private final AppCirclePrompt appCirclePrompt;
    private final FirstContactPrompt firstContactPrompt;
    /**
     * Bound to the main looper, so posted prompts run on the UI thread.
     */
    private final Handler handler;
    /**
     * The most recently posted AdShowTask; cancelPending removes only this one.
     */
    private Runnable pendingTask;
    /**
     * True from MainActivity coming up through tryShowFor until it pauses; onResume passes it to
     * scheduleDelayedPrompt.
     */
    private volatile boolean resumed;

    /**
     * Every prompt is built on the app's default SharedPreferences.
     */
    public ActivityNavigator(Context context, AppControl appControl) {
        this(
                context,
                appControl,
                new PrestitialPrompt(PreferenceManager.getDefaultSharedPreferences(context)),
                new ActionChecker(PreferenceManager.getDefaultSharedPreferences(context)),
                new SurveyPrompt(PreferenceManager.getDefaultSharedPreferences(context)),
                new AppCirclePrompt(PreferenceManager.getDefaultSharedPreferences(context)),
                new FirstContactPrompt(PreferenceManager.getDefaultSharedPreferences(context))
        );
    }

    /**
     * Takes ready-made prompts, so callers can supply their own instances.
     */
    protected ActivityNavigator(Context context, AppControl appControl,
                                PrestitialPrompt prestitialPrompt, ActionChecker removeAdsPrompt,
                                SurveyPrompt surveyPrompt, AppCirclePrompt appCirclePrompt,
                                FirstContactPrompt firstContactPrompt) {
        controller = appControl;
        handler = new Handler(context.getMainLooper());
        this.prestitialPrompt = prestitialPrompt;
        this.removeAdsPrompt = removeAdsPrompt;
        this.surveyPrompt = surveyPrompt;
        this.appCirclePrompt = appCirclePrompt;
        this.firstContactPrompt = firstContactPrompt;
    }

    private void schedule(AdPrompt prompt, long delay) {
        pendingTask = new AdShowTask(this, prompt);
        handler.postDelayed(pendingTask, delay);
    }

    /**
     * Picks the prompt with the sooner delay, where -1 means that prompt is off. Example:
     * remove-ads 20,000 ms and survey 86,400,000 ms posts remove-ads in 20 s. Equal delays go to
     * the survey, because the remove-ads branch needs a strictly smaller delay. With
     * userToBeNotified false, or both prompts off, any pending task is removed instead.
     */
    private void scheduleDelayedPrompt(boolean userToBeNotified) {
        // Both getters may store a first next-show time one day ahead as a side effect.
        long removeAdsDelay = removeAdsPrompt.getDelayMillis();
        long surveyDelay = surveyPrompt.getRemainingDelay();

        if (!userToBeNotified || (removeAdsDelay == -1) && (surveyDelay == -1)) {
            cancelPending();
        } else if ((removeAdsDelay > -1) && ((surveyDelay == -1) || (removeAdsDelay < surveyDelay))) {
            String message = "Showing remove ads dialog in " + removeAdsDelay + " ms";
            schedule(removeAdsPrompt, removeAdsDelay);
        } else {
            String message = "Showing survey in " + surveyDelay + " ms";
            schedule(surveyPrompt, surveyDelay);
        }
    }

    /**
     * Shows the prompt now after spacing the rest out. The prestitial is pushed a day, remove-ads
     * and survey are pushed to a day only when they were due within one, and the offers screen is
     * always pushed a day.
     */
    public final void showPrompt(Activity currentActivity, AdPrompt prompt) {
        prestitialPrompt.deferBy(1);

        long removeAdsDelay = removeAdsPrompt.getDelayMillis();
        // Delays from getDelayMillis are at least 20,000 ms, so a prompt that is already due falls
        // inside this check and gets pushed out.
        if ((removeAdsDelay != -1) && (removeAdsDelay < DateUtils.DAY_IN_MILLIS)) {
            removeAdsPrompt.deferNextShow(1);
        }

        long surveyDelay = surveyPrompt.getRemainingDelay();
        if ((surveyDelay != -1) && (surveyDelay < DateUtils.DAY_IN_MILLIS)) {
            surveyPrompt.deferNextShow(1);
        }

        appCirclePrompt.deferNextShow(1);

        prompt.show(currentActivity);
    }

    /**
     * Returns true only when a prompt was shown for this activity; other activity types show
     * nothing.
     */
    public final boolean tryShowFor(Activity activity) {
        boolean shown = true;

        if (activity instanceof ContactListActivity) {
            ContactListActivity cla = (ContactListActivity) activity;
            // A recreation after a configuration change does not count as an event toward the
            // prestitial's readiness, which needs exactly two events.
            if (!cla.isConfigChanged())
                prestitialPrompt.incrementEventCount();

            // The notice appears once, and only after a first-contact time has been stored (-1
            // means none).
            if (!firstContactPrompt.hasShownNotice() && firstContactPrompt.getFirstContactTime() != -1)
                firstContactPrompt.show(cla);
            else
                shown = false;
        } else if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            // Set before scheduling so that a later onResume reposts the delayed prompt.
            resumed = true;
            this.scheduleDelayedPrompt(true);

            if (prestitialPrompt.canShow()) {
                prestitialPrompt.show(ma);
            } else {
                shown = false;
            }
        } else if (activity instanceof StartupActivity) {
            StartupActivity sa = (StartupActivity) activity;

            // On startup, a cross-promotion analytics event is also logged when the prestitial
            // shows.
            if (prestitialPrompt.canShow()) {
                prestitialPrompt.show(sa);
                Map<String, String> params = new HashMap<String, String>(2);
                params.put("prestitial", "shown");
                FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.XMS_CROSS_PROMOTION, params);
            } else {
                shown = false;
            }
        } else {
            shown = false;
        }

        return shown;
    }


    public final void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            resumed = false;
            // Passing false always cancels the pending prompt, so nothing fires while the main
            // screen is paused.
            scheduleDelayedPrompt(false);
        }
    }

    /**
     * Clears pendingTask after removing it, so a second call does nothing.
     */
    public final void cancelPending() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    public final void onResume() {
        // Reposts the delayed prompt only if the main screen has not paused since it came up;
        // otherwise the pending prompt is cancelled.
        scheduleDelayedPrompt(resumed);
    }

    /**
     * The navigator keeps no connection notices, so there is nothing to clear.
     */
    public final void clearNotifications() {
    }

    /**
     * The navigator keeps no connection notices, so there is nothing to show.
     */
    public final void showOffline() {
    }

    public final void recordPrestitialShown() {
        prestitialPrompt.recordShown();
    }

    public final void resetPrestitial() {
        prestitialPrompt.reset();
    }

    public final boolean isPrestitialReady() {
        return prestitialPrompt.isReady();
    }

    public final ActionChecker getRemoveAdsPrompt() {
        return removeAdsPrompt;
    }

    public final SurveyPrompt getSurveyPrompt() {
        return surveyPrompt;
    }

    public final AppCirclePrompt getAppCirclePrompt() {
        return appCirclePrompt;
    }

    public final FirstContactPrompt getFirstContactPrompt() {
        return firstContactPrompt;
    }
}
