package com.ralnerex.android.control;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.signedIn;
import static com.ralnerex.android.host.Screens.start;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnerex.android.R;
import com.ralnerex.android.attachment.FileDataDescriptor;
import com.ralnerex.android.commons.cache.bitmap.AbstractBitmapCache;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.host.Peer;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.android.ui.ContactListActivity;
import com.ralnerex.android.ui.DisplayPhotoPickerActivity;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.util.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos and display pictures against the backend stand-in. The client posts to {@code /proxy} on
 * the HTTP port it fixes (80); here the connections to port 80 reach the stand-in's free HTTP port
 * through a SOCKS relay of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest extends BackendTestCase {

    private static ServerSocket relay;
    /** How many of the next relayed connections take the request and close without an answer. */
    private static final AtomicInteger lost = new AtomicInteger();
    private static final Set<Socket> relayed = ConcurrentHashMap.newKeySet();
    private static ProxySelector previous;

    @BeforeClass
    public static void routePort80() throws IOException {
        relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final Thread accept = new Thread(() -> {
            while (!relay.isClosed()) {
                try {
                    final Socket in = relay.accept();
                    new Thread(() -> socks(in)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        previous = ProxySelector.getDefault();
        final Proxy socks = new Proxy(Proxy.Type.SOCKS, relay.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                final boolean port80 = uri.getPort() == 80 || (uri.getPort() == -1 && "http".equals(uri.getScheme()));
                return Collections.singletonList(port80 ? socks : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(final URI uri, final SocketAddress address, final IOException e) {
            }
        });
    }

    @AfterClass
    public static void unroute() throws IOException {
        ProxySelector.setDefault(previous);
        relay.close();
    }

    /** One SOCKS5 connection (no authentication, CONNECT) relayed to the stand-in's HTTP port. */
    private static void socks(final Socket in) {
        relayed.add(in);
        try (Socket client = in; Socket out = new Socket()) {
            final DataInputStream read = new DataInputStream(client.getInputStream());
            final OutputStream write = client.getOutputStream();
            read.readByte();
            read.skipBytes(read.readUnsignedByte());
            write.write(new byte[] {5, 0});
            read.skipBytes(3);
            final int type = read.readUnsignedByte();
            read.skipBytes((type == 1 ? 4 : type == 4 ? 16 : read.readUnsignedByte()) + 2);
            out.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getHttpPort()));
            write.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            if (lost.getAndDecrement() > 0) {
                client.setSoTimeout(500);
                while (read.read() >= 0) {
                    continue;
                }
                return;
            }
            final Thread up = new Thread(() -> {
                try {
                    read.transferTo(out.getOutputStream());
                    out.shutdownOutput();
                } catch (IOException e) {
                    // the connection ends
                }
            });
            up.start();
            out.getInputStream().transferTo(write);
            up.join();
        } catch (Exception e) {
            // the connection ends
        }
    }

    private static byte[] jpeg(final int color) {
        final Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Asks the cache for the id and waits until the download is stored; returns the first answer. */
    private static Bitmap awaitDownload(final AbstractBitmapCache cache, final String id,
            final Callable<Bitmap> ask) throws Exception {
        final CountDownLatch stored = new CountDownLatch(1);
        final CacheObserver observer = new CacheObserver() {
            @Override
            public void onPut(final String key) {
                if (id.equals(key)) {
                    stored.countDown();
                }
            }

            @Override
            public void onRemove(final String key) {
            }
        };
        cache.addListener(observer);
        final Bitmap first = ask.call();
        assertTrue("downloaded " + id, stored.await(15, TimeUnit.SECONDS));
        cache.removeListener(observer);
        return first;
    }

    @Test
    public void photoSentInChatIsUploadedAndDownloadedThroughTheCaches() throws Exception {
        final IMAccount me = signedIn(server, "photouser", "photo@msn");
        final Peer bob = new Peer(server, "bobphoto@msn");
        final Contact contact = befriend(me, bob);
        final AppControl control = AppControl.getInstance();

        // as the chat screen's AttachmentSendTask: the picked photo is saved, then sent to the contact
        final PhotoCache photos = control.getDataStore();
        final File saved = photos.savePhoto("local-photo-1", jpeg(Color.BLUE));
        final Set<String> completed = ConcurrentHashMap.newKeySet();
        photos.getStatusTracker().setListener(new ProgressListener() {
            @Override
            public void onProgress(final String key, final int percent) {
            }

            @Override
            public void onError(final String key, final Exception error) {
            }

            @Override
            public void onComplete(final String key) {
                completed.add(key);
            }

            @Override
            public void onCancel(final String key) {
            }
        });
        control.getConversationControl().sendFile(contact, "local-photo-1", new FileDataDescriptor(saved));

        // uploaded through /proxy send_file: the contact gets the line with the server's URL
        final String url = bob.await("photo@msn", ErrorCode.CODE_3).getParameter("msg");
        assertTrue(url, url.contains("/media/"));

        // the chat holds one line for it, the server's copy with that URL, marked sent (it replaces
        // the line stored while sending), and the caches moved to it
        final ChatStore store = ((ChatController) control.getConversationControl()).store;
        assertTrue(waitFor(() -> lines(store, contact).equals(Arrays.asList(url + " 2"))));
        assertTrue(waitFor(() -> completed.contains("local-photo-1")
            && photos.getThumbnailCache().getFile(url) != null && photos.getPhotoCache().getFile(url) != null));

        // the other side has none of it: the thumbnail (retrieve_file, square) and the full photo
        // (retrieve_file, then the file's URL) are downloaded through the caches
        photos.getThumbnailCache().remove(url);
        photos.getPhotoCache().remove(url);
        final AbstractBitmapCache thumbnails = photos.getThumbnailCache();
        assertEquals(thumbnails.getBitmap(), awaitDownload(thumbnails, url, () -> thumbnails.getBitmap(url)));
        final Bitmap thumbnail = thumbnails.getBitmap(url);
        assertEquals(48, thumbnail.getWidth());
        assertEquals(48, thumbnail.getHeight());
        final AbstractBitmapCache full = photos.getPhotoCache();
        awaitDownload(full, url, () -> full.downloadPhoto(null, url, photos.getStatusTracker(), null, false));
        assertEquals(64, full.getBitmap(url).getWidth());

        // a photo from the contact is stored as a photo line with its link and notified as a file
        final String received = bob.sendPhoto(server, "photo@msn", jpeg(Color.GREEN));
        assertTrue(waitFor(() -> lines(store, contact).equals(Arrays.asList(url + " 2", received + " 2"))));
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(manager).getNotification(1) != null && RuntimeEnvironment.getApplication()
            .getString(R.string.stop_file_received_from).equals(shadowOf(shadowOf(manager).getNotification(1)).getContentText())));

        // an upload whose answer is lost (and lost again on the connection's own repeat) is tried again
        for (final Socket open : relayed) {
            open.close();
        }
        lost.set(2);
        final File second = photos.savePhoto("local-photo-2", jpeg(Color.YELLOW));
        control.getConversationControl().sendFile(contact, "local-photo-2", new FileDataDescriptor(second));
        final String url2 = bob.await("photo@msn", ErrorCode.CODE_3).getParameter("msg");
        assertTrue(url2, url2.contains("/media/") && !url2.equals(url));
        final List<String> all = Arrays.asList(url + " 2", received + " 2", url2 + " 2");
        assertTrue(waitFor(() -> lines(store, contact).equals(all)));

        // after a restart the chat holds the same lines, and both photos come from disk at once (a
        // download would answer the placeholder first)
        final EAccount master = control.getAccountControl().getCurrentAccountInfo();
        control.getPreferences().edit().putString("ralnerexID", master.getUserId())
            .putString("password", master.getPassword()).commit();
        control.saveSession();
        control.cleanup();
        final AppControl again = start(server, null);
        assertEquals(all, lines(((ChatController) again.getConversationControl()).store, contact));
        final PhotoCache afterRestart = again.getDataStore();
        assertNotSame(afterRestart, photos);
        assertEquals(thumbnail.getWidth(), afterRestart.getThumbnailCache().getBitmap(url).getWidth());
        assertEquals(64, afterRestart.getPhotoCache().getBitmap(url).getWidth());
    }

    @Test
    public void displayPictureSetByOneUserIsShownByTheOther() throws Exception {
        final IMAccount me = signedIn(server, "dpuser", "dp@msn");
        final Peer carol = new Peer(server, "carol@msn");
        final Contact contact = befriend(me, carol);
        final AppControl control = AppControl.getInstance();

        // the user sets a display picture (SetDisplayPictureTask, set_picture); the contact is told its URL
        final BlockingQueue<AccountEvent.Type> events = new LinkedBlockingQueue<>();
        control.getAccountControl().addAccountListener(event -> events.add(event.getType()));
        control.getAccountControl().setDisplayPicture(jpeg(Color.RED));
        assertTrue(waitFor(() -> events.contains(AccountEvent.Type.EA_SET_DISPLAY_PICTURE_OK)));
        assertTrue(pictureOf(carol, "dp@msn").contains("/media/"));

        // the contact sets one: the pushed picture (type 14) becomes the contact's, and the contacts
        // tab shows it in the contact's row once the avatar cache has downloaded it
        carol.send(carol.client.getRequestFactory().createDisplayPictureRequest(jpeg(Color.GREEN)));
        assertTrue(waitFor(() -> contact.getDisplayPicture() != null));
        final String picture = contact.getDisplayPicture();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = ((ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies")).getListView();
        final Bitmap placeholder = control.getDataStore().getFullImageCache().getBitmap();
        assertTrue(waitFor(() -> positionOf(list, "carol@msn") >= 0));
        assertTrue(waitFor(() -> avatarInRow(list, "carol@msn") != placeholder));
        assertEquals(control.getDataStore().getFullImageCache().getBitmap(picture), avatarInRow(list, "carol@msn"));

        // a contact whose picture is not known (its push missed) asks for it when tapped (request_picture)
        contact.setDisplayPicture(null);
        control.getContactControl().renameContact(contact);
        assertTrue(waitFor(() -> picture.equals(contact.getDisplayPicture())));

        // the picture picker that my info opens: a camera that returns no intent and wrote nothing
        // is refused with a notice
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DisplayPhotoPickerActivity picker = Robolectric.buildActivity(DisplayPhotoPickerActivity.class,
            new Intent(main, DisplayPhotoPickerActivity.class)).setup().get();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        final ShadowActivity.IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker.getContentResolver()).registerInputStream(
            (Uri) toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(new byte[0]));
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        assertEquals("Cannot set display picture.", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap avatarInRow(final ListView list, final String name) {
        final int row = positionOf(list, name);
        final ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.buddy_list_contact_icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    /** The picture URL the peer was pushed (type 14) for the user. */
    private static String pictureOf(final Peer peer, final String user) throws InterruptedException {
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            final LoginInfo info = peer.pushes.poll(50, TimeUnit.MILLISECONDS);
            if (info != null && ErrorCode.CODE_14.equals(info.getStatus()) && user.equals(info.getParameter("user"))) {
                return info.getParameter("file");
            }
        }
        throw new AssertionError("no picture pushed for " + user);
    }

    /** The chat's stored lines: a photo line the server confirmed (it has a message id) as its URL and type. */
    private static List<String> lines(final ChatStore store, final Contact contact) {
        final List<String> lines = new ArrayList<>();
        try (Cursor cursor = store.getChatlinesCursor(contact)) {
            while (cursor.moveToNext()) {
                final ChatLine line = ChatStore.readChatLine(cursor);
                lines.add(line instanceof Attachment && line.getTitle() != null
                    ? ((Attachment) line).getUrl() + " " + line.getType() : "text or unconfirmed: " + line.getText());
            }
        }
        return lines;
    }
}
