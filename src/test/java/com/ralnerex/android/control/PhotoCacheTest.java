/*
 * Checks that a picture the display picture picker squares comes back framed by the avatar cache
 * and fills the frame. Before each test, a red 80×40 PNG is registered with Robolectric's content
 * resolver, squared by BitmapUtils.loadSquareJpeg, and served over HTTP from a local server on a
 * free port. The test stores undecodable bytes under the picture's URL, then asks the cache again
 * and waits through a CacheObserver until the download is stored. Last, it samples pixels of the
 * stored bitmap to confirm the red picture shows.
 */
package com.ralnerex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.commons.cache.bitmap.AbstractBitmapCache;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A display picture, squared as DisplayPhotoPickerActivity reads it, goes through the avatar cache,
 * which frames it: what the cache hands the screens shows the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCacheTest {

    private HttpServer server;
    /**
     * Written on the test thread in startServer and read on the HTTP server's handler thread;
     * volatile makes the write visible there.
     */
    private volatile byte[] served;
    private String url;

    @Before
    public void startServer() throws Exception {
        // a landscape picture, picked and squared as the display picture picker does
        final Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // A solid colour lets any sampled pixel be checked against red whatever scaling or
        // cropping the squaring and framing apply.
        picture.eraseColor(Color.RED);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final Uri picked = Uri.parse("content://media/external/images/media/3");
        // Robolectric's resolver returns this PNG when the URI is opened, so loadSquareJpeg reads
        // it like a picked gallery image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
            .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        served = BitmapUtils.loadSquareJpeg(RuntimeEnvironment.getApplication().getContentResolver(), picked, 200);
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path under /media/, so any picture name gets the same bytes,
        // with an exact Content-Length.
        server.createContext("/media/", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        // The actual port is read back after start, because the one asked for was 0.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/picture1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void undecodablePictureIsDroppedAndTheDownloadedOneShows() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AbstractBitmapCache avatars = new PhotoCache(context).getFullImageCache();
        // Three bytes are no image, so the cache cannot decode what is stored here.
        avatars.store(url, new byte[] {1, 2, 3});
        // For the undecodable entry the cache must answer with its no-argument bitmap instead of
        // failing.
        assertEquals(avatars.getBitmap(), avatars.getBitmap(url));

        // The first answer is still the no-argument bitmap, while the download runs and is stored.
        assertEquals(avatars.getBitmap(), awaitDownload(avatars, url));
        // the picture fills the frame: red in the middle and near the top edge
        final Bitmap shown = avatars.getBitmap(url);
        assertRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // A sample at one eighth of the height lies near the top edge; for a 200-pixel-high bitmap
        // that is y = 25, which stays red only if the picture reaches the frame's top.
        assertRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8));
    }

    private static void assertRed(final int pixel) {
        // Loose thresholds allow for JPEG colour drift; the hex pixel is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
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
        // The listener is added before getBitmap, so a put that fires during that call is still
        // counted.
        cache.addListener(observer);
        final Bitmap first = cache.getBitmap(id);
        assertTrue("picture downloaded", stored.await(10, TimeUnit.SECONDS));
        // Removing the observer keeps later puts in this cache from reaching a latch that is
        // already spent.
        cache.removeListener(observer);
        return first;
    }
}
