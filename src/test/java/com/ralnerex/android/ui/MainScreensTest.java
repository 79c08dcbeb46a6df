package com.ralnerex.android.ui;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.idle;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.rows;
import static com.ralnerex.android.host.Screens.signedIn;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnerex.android.R;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.host.Peer;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The hub against the backend stand-in, for a signed-in user with an MSN account and one contact:
 * the contacts tab shows the contact online, a tap opens its chat in the chats tab, the send button
 * delivers the typed text to the contact (a second user on a plain client), the contact's reply
 * shows in the chat lines, back shows the chat list with the reply as the chat's last line, and the
 * contact going offline shows in the contact list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
public class MainScreensTest extends BackendTestCase {

    @Test
    public void contactListOpensChatThatSendsAndReceives() throws Exception {
        // a signed-in user with an MSN account and a contact who accepted it
        final IMAccount me = signedIn(server, "hubuser", "hub@msn");
        final Peer bob = new Peer(server, "bob@msn");
        final Contact contact = befriend(me, bob);

        // the hub: the contacts tab lists the contact with its presence
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        assertNotNull("contacts tab", contacts);
        final ListView list = contacts.getListView();
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bob@msn") >= 0));
        final String online = "(" + contacts.getString(StatusIcons.getStatusLabelId(OnlineStatus.ONLINE)) + ")";
        assertTrue(rows(list), waitFor(() -> rows(list).contains(online)));

        // a tap opens the chat; the hub gets the intent as a resumed singleTask activity does (paused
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
        final String offline = "(" + contacts.getString(StatusIcons.getStatusLabelId(OnlineStatus.OFFLINE)) + ")";
        assertTrue(rows(list), waitFor(() -> rows(list).contains(offline)));

        // with hide_offline set, the offline contact's row disappears
        android.preference.PreferenceManager.getDefaultSharedPreferences(contacts).edit()
            .putBoolean("hide_offline", true).commit();
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bob@msn") < 0));
    }
}
