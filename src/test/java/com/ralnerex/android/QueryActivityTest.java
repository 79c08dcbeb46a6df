/*
 * Stores an accounts preference listing an MSN and an XMSA entry, creates QueryActivity, and
 * checks that it finished at once with RESULT_OK and an XMS extra of true.
 */
package com.ralnerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another app asks whether an XMS account is set up and gets the answer as the "XMS" result extra.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryActivityTest {

    @Test
    public void answersXmsWhenAnXmsAccountIsStored() {
        final Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("logged_in_accounts", "MSN:someone@example.com;XMSA:+31600000000;").commit();

        final QueryActivity activity = Robolectric.buildActivity(QueryActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of false means a missing extra fails the check just as a false one does.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("XMS", false));
    }
}
