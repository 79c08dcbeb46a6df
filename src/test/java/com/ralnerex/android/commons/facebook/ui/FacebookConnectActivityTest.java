package com.ralnerex.android.commons.facebook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook Connect signs in through the SDK stand-in: the screen finishes with OK and the
 * Facebook id and token are kept for the account that is then connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookConnectActivityTest {

    @Test
    public void signInFinishesOkAndKeepsTheToken() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookConnectActivity.class)
                .putStringArrayListExtra("PARAMS_READ_PERMISSIONS", new ArrayList<String>(Arrays.asList("email")));

        final FacebookConnectActivity activity =
                Robolectric.buildActivity(FacebookConnectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final FacebookSessionManager sessionManager = FacebookSessionManager.getInstance(activity);
        assertTrue(sessionManager.isLoggedIn());
        assertNotNull(sessionManager.getAccessToken());
    }
}
