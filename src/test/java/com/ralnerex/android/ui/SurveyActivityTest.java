package com.ralnerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.Gender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The targeting survey keeps the gender and age it was given and marks the targeting as provided.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyActivityTest {

    @Test
    public void submitSavesGenderAndAge() {
        final AppControl control = AppControl.create(RuntimeEnvironment.getApplication());
        final SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();

        ((RadioButton) survey.findViewById(R.id.gender_other)).setChecked(true);
        ((TextView) survey.findViewById(R.id.age_value)).setText("30");
        survey.findViewById(R.id.survey_submit).performClick();

        final SharedPreferences prefs = control.getPreferences();
        assertTrue(survey.isFinishing());
        assertEquals(30, prefs.getInt("age", -1));
        assertEquals(Gender.MALE.getValue(), prefs.getString("gender", null));
        assertTrue(prefs.getBoolean("targeting_info_provided", false));
    }
}
