/*
 * Submit handler for the survey screen. With valid input it saves gender and age as ad-targeting
 * preferences, marks the info as provided, logs two analytics events and closes the activity;
 * invalid input leaves the screen open with nothing saved.
 */
package com.ralnerex.android.ui;

import android.view.View;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.control.AppControl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class TargetingSubmitListener implements View.OnClickListener {
    final SurveyActivity activity;

    TargetingSubmitListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isInputValid()) {
            String.format("Saving targeting info: gender=%s, age=%d", activity.gender, activity.age);
            // Age is unboxed here, so isInputValid has to guarantee it is set.
            AppControl.getInstance2().getAdControl().getPreferences().saveTargetingInfo(activity.gender,
                    activity.age.intValue());
            AppControl.getInstance2().getAdControl().getPreferences().markInfoProvided();
            FlurryLogger.getInstance();
            FlurryLogger.logEvent(EventType.TARGETING_SCREEN_SHOWN, Collections.emptyMap());
            Map hashMap = new HashMap();
            hashMap.put("targeting_sent", String.valueOf(true));
            // The star rating goes out as the decimal text of selectedIndex, for example "3".
            hashMap.put("rating", String.valueOf(activity.selectedIndex));
            FlurryLogger.getInstance();
            FlurryLogger.logEvent(EventType.TARGETING_INFO_PROVIDED, hashMap);
            activity.finish();
        }
    }
}
