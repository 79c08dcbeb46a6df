/*
 * Checks that FlurryLogger holds back an event logged while no session is open and passes it on
 * once startSession runs. Delivery is detected through the entries Robolectric's ShadowLog keeps
 * under f.TAG.
 */
package com.ralnerex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.flurry.android.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics events logged while no screen has a session wait, and reach the Flurry agent when a
 * session starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlurryLoggerTest {

    @Test
    public void eventWaitsForTheSessionThenReachesTheAgent() {
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Ending a session first puts the logger in the no-session state before the event is
        // logged.
        FlurryLogger.endSession(activity);

        FlurryLogger.logEvent(FlurryLogger.EventType.ACT_OFFERS);
        assertFalse(agentLogged("event: ACT_OFFERS"));

        FlurryLogger.startSession(activity);
        assertTrue(agentLogged("event: ACT_OFFERS"));
    }

    private static boolean agentLogged(final String text) {
        // Matches by prefix, so any text the log line carries after the event name is allowed.
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag(f.TAG)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
