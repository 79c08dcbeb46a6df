package com.ralnerex.android.ui;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.idle;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.rows;
import static com.ralnerex.android.host.Screens.signedIn;
import static com.ralnerex.android.host.Screens.texts;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.PhotoCache;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.host.Peer;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chats tab against the backend stand-in, for a signed-in user with an MSN account and contacts
 * on plain clients: Enter sends (an empty input sends nothing), the contact's typing and buzz and the
 * user's own buzz show, another contact's message shows as a notice, a picked emoticon is inserted and
 * drawn as an image, a line is copied and resent from its context menu, a gallery photo goes through
 * the preview and is handed to the upload as a photo line, the contact's photo shows and opens, and
 * the chat list switches and clears chats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
public class ChatScreensTest extends BackendTestCase {

    /** The backend with its HTTP side on the port that the app fixes for uploads (80). */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(0, BackendServer.DEFAULT_HTTP_PORT);
        server.start();
    }

    /** Taps the contact in the contacts tab and returns the chat that the chats tab then shows. */
    private static ChatActivity openChat(final ActivityController<MainActivity> hub, final String name) throws Exception {
        final MainActivity main = hub.get();
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        final ListView list = contacts.getListView();
        assertTrue(rows(list), waitFor(() -> positionOf(list, name) >= 0));
        final int row = positionOf(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        hub.pause().newIntent(shadowOf(contacts).getNextStartedActivity()).resume();
        idle();
        final ChatActivityGroup group = (ChatActivityGroup) main.getLocalActivityManager().getActivity("tab_chats");
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHAT_ACTIVITY") != null));
        return (ChatActivity) group.getLocalActivityManager().getActivity("CHAT_ACTIVITY");
    }

    @Test
    public void chatWindowSendsByEnterShowsTypingBuzzEmoticonsAndResends() throws Exception {
        final IMAccount me = signedIn(server, "chatuser", "chat@msn");
        final Peer bob = new Peer(server, "bob@msn");
        final Contact contact = befriend(me, bob);
        final Peer cyd = new Peer(server, "cyd@msn");
        befriend(me, cyd);
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        final ChatActivity chat = openChat(hub, "bob@msn");
        assertEquals(contact, chat.getContact());
        final ChatActivityGroup group = (ChatActivityGroup) chat.getParent();
        final EditText input = (EditText) group.findViewById(R.id.editTextID);
        final ListView lines = chat.getMessageList();

        // the contact typing shows as dots on the chats tab icon, which is redrawn for it
        final boolean[] dotsShown = new boolean[1];
        final Drawable.Callback redraws = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(final Drawable who) {
                dotsShown[0] |= ". . .".equals(drawnText(main));
            }

            @Override
            public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
            }

            @Override
            public void unscheduleDrawable(final Drawable who, final Runnable what) {
            }
        };
        // a drawable holds its callback weakly: the test keeps it reachable until the dots are seen
        main.chatTabIcon.setCallback(redraws);
        bob.send(bob.client.getRequestFactory().typingRequest(bob.user("chat@msn"), true));
        assertTrue(waitFor(() -> contact.isTyping()));
        assertTrue("typing dots drawn", waitFor(() -> dotsShown[0]));
        Reference.reachabilityFence(redraws);

        // Enter on an empty input sends nothing; Enter after text sends it
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.setText("by enter");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("by enter", bob.await("chat@msn", ErrorCode.CODE_3).getParameter("msg"));
        assertEquals("", input.getText().toString());

        // a buzz from the contact shows as a line
        bob.send(bob.client.getRequestFactory().buzzRequest(bob.user("chat@msn")));
        assertTrue(rows(lines), waitFor(() -> rows(lines).contains("bob@msn sent a buzz")));

        // the user's buzz (menu) reaches the contact and shows as the user's buzz line
        final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(group);
        group.onCreateOptionsMenu(menu);
        group.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.mnu_sendOfflineMsg).isVisible());
        assertEquals("Buzz", menu.findItem(R.id.mnu_sendOfflineMsg).getTitle().toString());
        group.onMenuItemSelected(0, menu.findItem(R.id.mnu_sendOfflineMsg));
        bob.await("chat@msn", ErrorCode.CODE_12);
        assertTrue(rows(lines), waitFor(() -> rows(lines).contains("You sent a buzz")));

        // a message from another contact shows as a notice over the open chat
        cyd.send(cyd.client.getRequestFactory().newSendMessageRequest(cyd.user("chat@msn"), "hi from cyd"));
        assertTrue(waitFor(() -> texts(chat.notificationView).contains("hi from cyd")));

        // an emoticon picked from the menu's picker is inserted into the input as an image and sent
        group.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(R.id.mnu_showEmoticonPicker));
        final EmoticonDialog picker = (EmoticonDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        final GridView grid = picker.findViewById(R.id.emoticonSelector);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.emoticon).performClick();
        assertTrue(!picker.isShowing());
        final String smiley = input.getText().toString();
        assertTrue(smiley, smiley.length() > 0);
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        group.findViewById(R.id.sendBtnID).performClick();
        assertEquals(smiley, bob.await("chat@msn", ErrorCode.CODE_3).getParameter("msg"));
        assertTrue(rows(lines), waitFor(() -> lastLine(lines) instanceof Spanned));
        assertEquals(1, ((Spanned) lastLine(lines)).getSpans(0, lastLine(lines).length(), ImageSpan.class).length);

        // a long press on a line offers its menu: copy puts the text on the clipboard, resend sends it again
        contextMenuOf(lines, "by enter").clickOnItem(1);
        assertEquals("by enter", AppControl.getInstance().getClipboard().getText().toString());
        contextMenuOf(lines, "by enter").clickOnItem(0);
        assertEquals("by enter", bob.await("chat@msn", ErrorCode.CODE_3).getParameter("msg"));

        // the photo button opens the picker; a gallery photo goes through the preview, shows as a photo
        // line and is uploaded to the fixed HTTP port; the contact gets its link
        group.findViewById(R.id.photoBtnID).performClick();
        final ShadowActivity hubShadow = Shadow.extract(main);
        final ShadowActivity.IntentForResult toPicker = hubShadow.getNextStartedActivityForResult();
        assertEquals(SendPhotoPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        final SendPhotoPickerActivity photos = Robolectric.buildActivity(SendPhotoPickerActivity.class, toPicker.intent)
            .setup().get();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        final ShadowActivity.IntentForResult toGallery = shadowOf(photos).getNextStartedActivityForResult();
        final Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(photos.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(480, 640)));
        shadowOf(photos).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        final ShadowActivity.IntentForResult toPreview = shadowOf(photos).getNextStartedActivityForResult();
        final ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview.intent)
            .setup().get();
        // on the default screen the photo scales into the room that its two buttons leave
        idle();
        assertEquals("Send|Cancel|", texts(preview.findViewById(android.R.id.content)));
        final View cancel = preview.findViewById(R.id.galleryResetButton);
        assertTrue(preview.findViewById(R.id.galleryPreviousButton).getHeight() > 0 && cancel.getHeight() > 0
            && cancel.getBottom() <= ((View) cancel.getParent()).getHeight());
        preview.findViewById(R.id.galleryPreviousButton).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(photos).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(photos.isFinishing());
        // the result goes back to the chats tab that asked for it, as Android returns it (Robolectric
        // drops the child's id and calls a dispatch that ActivityGroup does not override)
        ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult", from(String.class, "tab_chats"),
            from(int.class, toPicker.requestCode), from(int.class, shadowOf(photos).getResultCode()),
            from(Intent.class, shadowOf(photos).getResultIntent()), from(ComponentCaller.class, null),
            from(String.class, "result"));
        assertTrue(rows(lines), waitFor(() -> lastRow(lines).findViewById(R.id.attachment_body).getVisibility() == View.VISIBLE));
        assertTrue(bob.await("chat@msn", ErrorCode.CODE_3).getParameter("msg").contains("/media/"));

        // a photo from the contact shows as a photo line with its thumbnail from the cache; a tap
        // downloads the photo, the next opens it in a viewer
        // (the server's square thumbnail of a 100x60 photo is 60x60; the placeholder is 48x48)
        final String link = bob.sendPhoto(server, "chat@msn", png(100, 60));
        final PhotoCache store = AppControl.getInstance().getDataStore();
        assertTrue(rows(lines), waitFor(() -> shownPhoto(lines) != null && store.getThumbnailCache().getFile(link) != null
            && shownPhoto(lines).getHeight() == 60));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        lastRow(lines).findViewById(R.id.attachment_body).performClick();
        assertTrue(waitFor(() -> store.getPhotoCache().getFile(link) != null));
        lastRow(lines).findViewById(R.id.attachment_body).performClick();
        final Intent viewer = hubShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(store.getPhotoCache().getFile(link)), viewer.getData());
    }

    @Test
    public void chatListSwitchesAndClearsChats() throws Exception {
        final IMAccount me = signedIn(server, "listuser", "list@msn");
        final Peer ann = new Peer(server, "ann@msn");
        final Peer cid = new Peer(server, "cid@msn");
        befriend(me, ann);
        befriend(me, cid);
        ann.send(ann.client.getRequestFactory().newSendMessageRequest(ann.user("list@msn"), "hi from ann"));
        cid.send(cid.client.getRequestFactory().newSendMessageRequest(cid.user("list@msn"), "hi from cid"));

        // the chats tab lists both chats
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        hub.get().getTabHost().setCurrentTab(1);
        final ChatActivityGroup group = (ChatActivityGroup) hub.get().getLocalActivityManager().getActivity("tab_chats");
        final ListView chats = ((ChatListActivity) group.getLocalActivityManager().getActivity("CHATLIST_ACTIVITY"))
            .getListView();
        assertTrue(rows(chats), waitFor(() -> rows(chats).contains("ann@msn|hi from ann|")
            && rows(chats).contains("cid@msn|hi from cid|")));

        // a tap on a row switches to that chat; back returns to the list
        final int cidRow = rows(chats).split("\n")[0].startsWith("cid@msn") ? 0 : 1;
        chats.performItemClick(chats.getAdapter().getView(cidRow, null, chats), cidRow, cidRow);
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHAT_ACTIVITY") != null));
        final ChatActivity chat = (ChatActivity) group.getLocalActivityManager().getActivity("CHAT_ACTIVITY");
        assertEquals("cid@msn", chat.getContact().getName());
        assertTrue(rows(chat.getMessageList()), waitFor(() -> rows(chat.getMessageList()).contains("hi from cid")));
        group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHATLIST_ACTIVITY") != null));

        // clear from a row's context menu removes that chat only
        final ListView list = ((ChatListActivity) group.getLocalActivityManager().getActivity("CHATLIST_ACTIVITY"))
            .getListView();
        assertTrue(rows(list), waitFor(() -> rows(list).contains("ann@msn|")));
        idle();
        View annRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            annRow = texts(list.getChildAt(i)).startsWith("ann@msn|") ? list.getChildAt(i) : annRow;
        }
        // a finger's long press: the window is in touch mode, so the list has no selected row
        ReflectionHelpers.callInstanceMethod(list.getViewRootImpl(), "ensureTouchModeLocally", from(boolean.class, true));
        assertTrue(list.showContextMenuForChild(annRow));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(rows(list), waitFor(() -> !rows(list).contains("ann@msn|")));
        assertTrue(rows(list).contains("cid@msn|hi from cid|"));
    }

    /** Long-presses the shown line with that text and returns the context menu it opens. */
    private static ShadowAlertDialog contextMenuOf(final ListView lines, final String text) throws Exception {
        idle();
        for (int i = 0; i < lines.getChildCount(); i++) {
            final TextView message = lines.getChildAt(i).findViewById(R.id.message);
            if (message != null && text.equals(message.getText().toString())) {
                assertTrue(lines.showContextMenuForChild(lines.getChildAt(i)));
                return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
            }
        }
        throw new AssertionError("no line " + text + " in " + rows(lines));
    }

    private static View lastRow(final ListView lines) {
        return lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines);
    }

    private static CharSequence lastLine(final ListView lines) {
        return ((TextView) lastRow(lines).findViewById(R.id.message)).getText();
    }

    /** The picture that the last line shows as a photo, or null when it shows text. */
    private static Bitmap shownPhoto(final ListView lines) {
        final ImageView photo = lastRow(lines).findViewById(R.id.attachment_body);
        return photo.getVisibility() == View.VISIBLE ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null;
    }

    private static byte[] png(final int width, final int height) {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The text that the chats tab icon draws. */
    private static String drawnText(final MainActivity main) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        main.chatTabIcon.draw(canvas);
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            out.append(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return out.toString();
    }
}
