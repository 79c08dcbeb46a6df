/*
 * Writes age and gender straight into the default shared preferences, then builds
 * AdTargetingControl over them and checks that getTargetingInfo maps both back.
 */
package com.ralnerex.android.ads;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnerex.sdk.Gender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The survey stores the gender's one-letter code; the ad targeting must read it back as that
 * gender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdTargetingControlTest {

    @Test
    public void storedGenderCodeIsReadBack() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Gender is stored as the enum's getValue string, so the test covers reading that code
        // back into the enum.
        prefs.edit().putInt("age", 30).putString("gender", Gender.FEMALE.getValue()).commit();

        // commit writes synchronously, so both values are in place before the control reads them.
        final AdTargeting targeting = new AdTargetingControl(prefs).getTargetingInfo();

        assertEquals(30, targeting.getAge());
        assertEquals(Gender.FEMALE, targeting.getGender());
    }
}
