package com.ralnerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.Event;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.android.AndroidClient;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.contact.Contact;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The hub against the backend stand-in, for a signed-in user with an MSN account and one contact:
 * the contacts tab shows the contact online, a tap opens its chat in the chats tab, the send button
 * delivers the typed text to the contact (a second user on a plain client), the contact's reply
 * shows in the chat lines, back shows the chat list with the reply as the chat's last line, and the
 * contact going offline shows in the contact list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
public class MainScreensTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(0, 0);
        server.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void cleanUp() {
        if (AppControl.isInstanceCreated()) {
            AppControl.getInstance().cleanup();
        }
    }

    /** The contact: another user signed in to the same network on a plain client. */
    private static final class Peer implements Client {
        final BlockingQueue<LoginInfo> pushes = new LinkedBlockingQueue<LoginInfo>();
        final AndroidConfig config = new AndroidConfig();
        final AndroidClient client = new AndroidClient();
        final IMAccount account;

        Peer(final String user) throws Exception {
            config.setParameter("ralnerex.server.socketUrl", "127.0.0.1");
            config.setParameter("ralnerex.server.port", String.valueOf(server.getSocketPort()));
            client.setEventHandler(this);
            client.init(config);
            client.connect(false, false);
            account = new IMAccountFactory().createAccount(IMAccount.IMType.MSN, user);
            account.setPersonalMessage(user + "-pw");
            account.setNickname((String) send(client.getRequestFactory().update(account, OnlineStatus.ONLINE, config))
                .getProperties().get("e_hash"));
        }

        Response send(final Attributes request) throws InterruptedException {
            final Response response = client.send(request).await(10000);
            assertTrue("OK reply", response != null && response.isSuccess());
            return response;
        }

        /** Waits for a push of one of the types from the given sender. */
        LoginInfo await(final String from, final ErrorCode... codes) throws Exception {
            final long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                idle();
                final LoginInfo info = pushes.poll(50, TimeUnit.MILLISECONDS);
                if (info != null && Arrays.asList(codes).contains(info.getStatus())
                        && from.equals(info.getParameter("from"))) {
                    return info;
                }
            }
            throw new AssertionError("no push " + Arrays.toString(codes) + " from " + from);
        }

        @Override
        public Attributes login(final Translator translator) {
            return null;
        }

        @Override
        public ClientInfo getClientInfo() {
            return null;
        }

        @Override
        public String getProperty(final String name) {
            return null;
        }

        @Override
        public void log(final int level, final String message, final Throwable error) {
        }

        @Override
        public void dispatch(final Event event) {
        }

        @Override
        public void setLoginInfo(final LoginInfo loginInfo) {
            pushes.add(loginInfo);
        }

        @Override
        public boolean isConnected() {
            return false;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, up to 15 s. */
    private static boolean waitFor(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** The text of all TextViews under the view. */
    private static String texts(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        final StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The rows of the list as its adapter draws them. */
    private static String rows(final ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** The position of the first row whose item is the contact of that name, or -1. */
    private static int positionOf(final ListView list, final String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && name.equals(((Contact) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void contactListOpensChatThatSendsAndReceives() throws Exception {
        // a signed-in user with an MSN account and a contact who accepted it
        final AppControl control = AppControl.create(RuntimeEnvironment.getApplication());
        ((AndroidConfig) control.getSdkSettings()).setParameter("ralnerex.server.port",
            String.valueOf(server.getSocketPort()));
        control.connect();
        assertTrue(waitFor(() -> control.getConnectionStatus() == ConnectionState.CONNECTED));
        final EAccount id = new EAccount("hubuser", "secret1");
        id.updatePersonalMessage("hubuser@example.com");
        control.getAccountControl().createEAccount(id);
        assertTrue(waitFor(() -> control.isLoginCompleted()));
        final IMAccount me = control.getAccountControl().addAccount("MSN", "hub@msn", false);
        me.setPersonalMessage("imsecret");
        me.setOnline(true);
        control.getAccountControl().connectAccount(me);
        assertTrue(waitFor(() -> me.getPriority() == 2));
        final Peer bob = new Peer("bob@msn");
        control.getContactControl().addContactByAccount(me, "bob@msn", null);
        assertTrue(waitFor(() -> control.getContactControl().getGroupController()
            .getContactByAccount("bob@msn", me) != null));
        bob.send(bob.client.getRequestFactory().contactRequest(bob.account, "hub@msn", true));
        final Contact contact = control.getContactControl().getGroupController().getContactByAccount("bob@msn", me);
        assertTrue(waitFor(() -> contact.getStatus() != OnlineStatus.OFFLINE));

        // the hub: the contacts tab lists the contact with its presence
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        assertNotNull("contacts tab", contacts);
        final ListView list = contacts.getListView();
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bob@msn") >= 0));
        final String online = "(" + contacts.getString(StatusIcons.getStatusIcon(OnlineStatus.ONLINE)) + ")";
        assertTrue(rows(list), waitFor(() -> rows(list).contains(online)));

        // a tap opens the chat; the hub gets the intent as a resumed singleTop activity does (paused
        // around onNewIntent) and shows the chats tab
        final int row = positionOf(list, "bob@msn");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Intent toHub = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHub.getComponent().getClassName());
        hub.pause().newIntent(toHub).resume();
        idle();
        assertEquals(1, main.getTabHost().getCurrentTab());
        final ChatActivityGroup group = (ChatActivityGroup) main.getLocalActivityManager().getActivity("tab_chats");
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHAT_ACTIVITY") != null));
        final ChatActivity chat = (ChatActivity) group.getLocalActivityManager().getActivity("CHAT_ACTIVITY");
        assertEquals(contact, chat.getContact());

        // the send button sends the typed text to the contact
        final EditText input = (EditText) group.findViewById(R.id.editTextID);
        input.setText("hello bob");
        group.findViewById(R.id.sendBtnID).performClick();
        assertEquals("hello bob", bob.await("hub@msn", ErrorCode.CODE_3).getParameter("msg"));
        assertEquals("", input.getText().toString());

        // the reply shows in the chat lines
        bob.send(bob.client.getRequestFactory().newSendMessageRequest(new Contact(bob.account, "hub@msn"), "hi hub"));
        final ListView lines = chat.getMessageList();
        assertTrue(rows(lines), waitFor(() -> rows(lines).contains("hi hub")));
        assertTrue(rows(lines).contains("hello bob"));

        // back leaves the chat for the chat list, which lists the chat with the contact
        group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHATLIST_ACTIVITY") != null));
        final ListView chats = ((ChatListActivity) group.getLocalActivityManager().getActivity("CHATLIST_ACTIVITY"))
            .getListView();
        assertTrue(rows(chats), waitFor(() -> rows(chats).contains("bob@msn|hi hub|")));

        // the contact going offline shows in the contacts tab
        bob.send(bob.client.getRequestFactory().createSetOnlineStatusRequest(bob.account, OnlineStatus.OFFLINE, ""));
        final String offline = "(" + contacts.getString(StatusIcons.getStatusIcon(OnlineStatus.OFFLINE)) + ")";
        assertTrue(rows(list), waitFor(() -> rows(list).contains(offline)));

        // with hide_offline set, the offline contact's row disappears
        android.preference.PreferenceManager.getDefaultSharedPreferences(contacts).edit()
            .putBoolean("hide_offline", true).commit();
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bob@msn") < 0));
    }
}
