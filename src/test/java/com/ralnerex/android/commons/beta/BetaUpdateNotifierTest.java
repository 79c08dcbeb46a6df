/*
 * Serves a version file from a JDK HttpServer on a loopback port, marks the installed package as
 * 1.0-rc1, and runs checkForUpdate against that URL. The test does not assume the check is done
 * when the call returns. It polls the shadow NotificationManager, idling the main looper between
 * tries, and then inspects the intent the notification's tap would send.
 */
package com.ralnerex.android.commons.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralnerex.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A beta build reads the version file served on this machine and, when it names a newer release
 * candidate, posts a notification whose tap broadcasts the download link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BetaUpdateNotifierTest {

    @Test
    public void newerVersionFilePostsUpdateNotification() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // rc1 is older than the rc2 named in the served file, which is the case that should
        // notify.
        info.versionName = "1.0-rc1";

        // Port 0 lets the system pick a free port, read back through getAddress to build the URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/im.apk.version", exchange -> {
            final byte[] body = "Build 7\nAndroid Manifest versionName: 1.0-rc2\n".getBytes(StandardCharsets.UTF_8);
            // Passing the exact body length makes the server send a fixed Content-Length rather
            // than a chunked body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final String versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/im.apk.version";
            new BetaUpdateNotifier(app, versionUrl, "http://127.0.0.1/im.apk", R.drawable.icon, "Update available!")
                .checkForUpdate();

            final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // Up to 100 tries 50 ms apart give the check about five seconds; each try runs pending
            // main-looper tasks.
            for (int i = 0; i < 100 && notification == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                notification = shadowOf(manager).getNotification(Integer.MAX_VALUE);
            }
            assertNotNull(notification);
            final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(app.getPackageName() + ".BETA_UPDATE_NOTIFICATION", tap.getAction());
            assertEquals("http://127.0.0.1/im.apk", tap.getStringExtra("url"));
        } finally {
            // stop(0) shuts the server down without waiting, and the finally runs it even when an
            // assertion failed.
            server.stop(0);
        }
    }
}
