package com.ralnerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * C2DM intents, sent to the receiver the way Google's service sends them, reach AppControl: a
 * registration id is kept across sign-ins, and a pushed chat line is stored and notified, the tap opening the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMPushTest {

    @After
    public void cleanUp() {
        if (AppControl.isInstanceCreated()) {
            AppControl.getInstance().cleanup();
        }
    }

    /** Delivers the intent as the C2DM service does: a broadcast to the app, handled by its push service. */
    private static void deliver(final Application app, final Intent intent) {
        shadowOf(app).clearStartedServices();
        // The receiver as the manifest declares it (Robolectric registers no manifest receivers here).
        final IntentFilter filter = new IntentFilter(intent.getAction());
        filter.addCategory(app.getPackageName());
        final C2DMPushBroadcastReceiver receiver = new C2DMPushBroadcastReceiver();
        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        app.sendOrderedBroadcast(intent.addCategory(app.getPackageName()), null);
        ShadowLooper.idleMainLooper();
        app.unregisterReceiver(receiver);
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatPushIntentService.class.getName(), started.getComponent().getClassName());
        new ChatPushIntentService().handleIntent(app, started);
    }

    @Test
    public void storedRegistrationIsKeptAtSignIn() {
        final Application app = RuntimeEnvironment.getApplication();
        final AppControl control = AppControl.create(app);
        deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        shadowOf(app).clearStartedServices();

        // a sign-in checks the push registration: the stored id is kept and no new one is asked for
        control.checkPushRegistration(true);

        assertEquals("reg-42", control.getPushControl().getRegistrationId());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void chatPushIsNotifiedAndTapOpensTheChat() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // pushes come for the session kept from the last run
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("ralnerexID", "me").putString("password", "secret")
            .putString("SAVED_SESSION_INFO_HASH", "session-hash").putString("SAVED_CLIENT_HASH", "client-hash")
            .putString("notification_lights", "FF00FF00").commit();
        AppControl.create(app);

        deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("e_type", "IM_CHAT")
            .putExtra("e_network", "MSN")
            .putExtra("e_account", "me@example.com")
            .putExtra("e_from", "friend@example.com")
            .putExtra("e_screen", "Friend")
            .putExtra("e_msg", "hello from push")
            .putExtra("e_timestamp", String.valueOf(System.currentTimeMillis())));

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            notification = shadowOf(manager).getNotification(1);
        }
        assertNotNull(notification);
        assertEquals(0xFF00FF00, notification.ledARGB);
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.ralnerex.android.intent.action.NOTIFICATION_CLICK", tap.getAction());
        assertNotNull(tap.getStringExtra("com.ralnerex.android.control.NotificationControl.CHAT_NAME"));
    }
}
