package com.ralnerex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralnerex.android.commons.cache.bitmap.AbstractBitmapCache;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Contact pictures go through the avatar cache: a miss downloads the picture, and after a restart
 * it comes from disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCacheTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile byte[] served;
    private String url;

    @Before
    public void startServer() throws Exception {
        final Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        served = jpeg.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/picture1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void contactPictureIsDownloadedThenReadFromDiskAfterRestart() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AbstractBitmapCache avatars = new PhotoCache(context).getFullImageCache();
        final Bitmap placeholder = avatars.getBitmap();

        assertEquals(placeholder, awaitDownload(avatars, url));
        final Bitmap downloaded = avatars.getBitmap(url);
        assertNotSame(placeholder, downloaded);
        assertEquals(1, requests.get());

        server.stop(0);
        final AbstractBitmapCache afterRestart = new PhotoCache(context).getFullImageCache();
        final Bitmap fromDisk = afterRestart.getBitmap(url);
        assertNotSame(afterRestart.getBitmap(), fromDisk);
        assertEquals(downloaded.getWidth(), fromDisk.getWidth());
    }

    @Test
    public void undecodablePictureIsDroppedAndDownloadedAgain() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AbstractBitmapCache avatars = new PhotoCache(context).getFullImageCache();
        avatars.store(url, new byte[] {1, 2, 3});
        assertEquals(avatars.getBitmap(), avatars.getBitmap(url));

        assertEquals(avatars.getBitmap(), awaitDownload(avatars, url));
        assertNotSame(avatars.getBitmap(), avatars.getBitmap(url));
        assertTrue(requests.get() >= 1);
    }

    /**
     * Asks the cache for the picture and waits until the downloaded one is stored; returns what the
     * first request answered.
     */
    private static Bitmap awaitDownload(AbstractBitmapCache cache, String id) throws InterruptedException {
        final CountDownLatch stored = new CountDownLatch(1);
        final CacheObserver observer = new CacheObserver() {
            @Override
            public void onPut(String key) {
                stored.countDown();
            }

            @Override
            public void onRemove(String key) {
            }
        };
        cache.addListener(observer);
        final Bitmap first = cache.getBitmap(id);
        assertTrue("picture downloaded", stored.await(10, TimeUnit.SECONDS));
        cache.removeListener(observer);
        return first;
    }
}
