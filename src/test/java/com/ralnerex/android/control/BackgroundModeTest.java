package com.ralnerex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.domain.account.EAccount;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * With the app in the background the session is hibernated and the connection closed; a later
 * peek finds the messages that waited and reconnects, and they arrive. The peek goes to the HTTP
 * port the client fixes (80), which the test binds.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundModeTest {

    private BackendServer server;

    @After
    public void cleanUp() {
        if (AppControl.isInstanceCreated()) {
            AppControl.getInstance().cleanup();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static ControlEvent await(final BlockingQueue<ControlEvent> events, final ControlEvent.Type type)
            throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        ControlEvent event;
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (event.getData() == type) {
                return event;
            }
        }
        throw new AssertionError("no " + type);
    }

    private static boolean pushRegistrationAsked() {
        for (final Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if ("com.google.android.c2dm.intent.REGISTER".equals(started.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void waitForState(final AppControl control, final ConnectionState state) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (control.getConnectionStatus() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(state, control.getConnectionStatus());
    }

    @Test
    public void hibernatesInBackgroundAndPeekFindsWaitingMessages() throws Exception {
        server = new BackendServer(0, BackendServer.DEFAULT_HTTP_PORT);
        server.start();
        final AppControl control = AppControl.create(RuntimeEnvironment.getApplication());
        ((AndroidConfig) control.getSdkSettings()).setParameter("ralnerex.server.port",
            String.valueOf(server.getSocketPort()));
        final BlockingQueue<ControlEvent> events = new LinkedBlockingQueue<ControlEvent>();
        control.addListener(new ControlListener() {
            @Override
            public void onControlEvent(final ControlEvent event) {
                events.add(event);
            }
        });
        control.connect();
        waitForState(control, ConnectionState.CONNECTED);
        final EAccount id = new EAccount("sleeper", "secret");
        id.updatePersonalMessage("sleeper@mail.example");
        id.setBirthDate(1, 1, 1990);
        control.getAccountControl().createEAccount(id);
        final long end = System.currentTimeMillis() + 20000;
        while (!control.isLoginCompleted() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the start-up's push registration (get_push_params, then the C2DM register intent) ends
        // before the app goes to the background: a request in flight while the session hibernates
        // loses its answer and holds the connection until it times out
        while (!pushRegistrationAsked() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        // the app goes to the background; its idle session is hibernated and closed
        control.setAppActive(true);
        control.setAppActive(false);
        control.disconnectInBackgroundMode();
        waitForState(control, ConnectionState.DISCONNECTED);
        assertTrue(server.dumpState(), server.dumpState().contains("hibernating"));

        // a message waits on the server; the next peek reconnects and it arrives
        server.sendSystemMessage("maintenance tonight");
        control.peekOnline(15);
        final ControlEvent message = await(events, ControlEvent.Type.SHUTDOWN_MESSAGE);
        assertEquals("maintenance tonight", message.getExtra());
    }
}
