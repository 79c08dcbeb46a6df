/*
 * Radio-group listener that writes a Gender into the survey activity on every change: a checked id
 * matching otherRadio stores MALE, and any other checked id stores FEMALE.
 */
package com.ralnerex.android.ui;

import android.widget.RadioGroup;

import com.ralnerex.sdk.Gender;

final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SurveyActivity activity;

    GenderCheckListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == activity.otherRadio.getId()) {
            activity.gender = Gender.MALE;
        } else {
            activity.gender = Gender.FEMALE;
        }
    }
}
