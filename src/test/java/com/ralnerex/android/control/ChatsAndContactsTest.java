package com.ralnerex.android.control;

import static com.ralnerex.android.host.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.Events;
import com.ralnerex.android.host.Peer;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.GroupController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.GroupMode;
import com.ralnerex.sdk.domain.contact.ShowMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new user against the backend stand-in, through AppControl: chats with a contact (sent, received,
 * counted, read, typing, buzz, cleared, kept over a restart) and the contact list (grouped, moved by
 * presence, added, an add request answered, blocked, removed, found by the search provider). The
 * contact is a second user on a plain AndroidClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsAndContactsTest extends BackendTestCase {

    /** Signs a new user up and signs its MSN account in. */
    private static IMAccount signUp(final AppControl control, final Events events, final String id, final String msn)
            throws Exception {
        final EAccount account = new EAccount(id, "secret1");
        account.updatePersonalMessage(id + "@example.com");
        control.getAccountControl().createEAccount(account);
        events.await(AccountEvent.Type.EA_ACCOUNT_CREATED_OK);
        final IMAccount im = control.getAccountControl().addAccount("MSN", msn, false);
        im.setPassword("imsecret");
        im.setOnline(true);
        control.getAccountControl().connectAccount(im);
        events.await(AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK);
        return im;
    }

    /** Waits up to 10 s for the condition. */
    private static boolean waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        return condition.call();
    }

    private static int count(final Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void chatIsSentReceivedReadTypedBuzzedClearedAndKept() throws Exception {
        Events events = new Events();
        AppControl control = start(server, events);
        final IMAccount me = signUp(control, events, "chatter", "chatter@msn");
        final Peer bob = new Peer(server, "bob@msn");
        ChatController chats = control.getConversationControl();
        final Contact contact = control.getContactControl().getOrCreateContact("bob@msn", me, true);

        // sent: stored, and it reaches the contact
        chats.sendMessage(contact, "hello bob");
        assertEquals("hello bob", bob.await("chatter@msn", ErrorCode.CODE_3).getParameter("msg"));
        events.await(ChatEvent.Type.CHATLINE_UPDATED);

        // received: stored and counted unread until the chat is opened
        bob.send(bob.client.getRequestFactory().newSendMessageRequest(bob.user("chatter@msn"), "hi chatter"));
        final ChatController unread = chats;
        assertTrue(waitFor(() -> unread.getUnreadCount() == 1));
        chats.openChatWindow(contact);
        chats.setCurrentChat(contact);
        events.await(ChatEvent.Type.CHAT_UNREAD_COUNT_UPDATED);
        assertEquals(0, chats.getUnreadCount());

        // typing both ways, and a buzz out
        bob.send(bob.client.getRequestFactory().typingRequest(bob.user("chatter@msn"), true));
        events.await(ChatEvent.Type.TYPING_RECEIVED);
        assertTrue(contact.isTyping());
        chats.notifyTyping(contact);
        bob.await("chatter@msn", ErrorCode.CODE_4);
        chats.openChat(contact);
        bob.await("chatter@msn", ErrorCode.CODE_10, ErrorCode.CODE_12);
        events.await(ChatEvent.Type.BUZZ_ARRIVED);

        // a new AppControl finds the chat again
        final EAccount signedIn = control.getAccountControl().getCurrentAccountInfo();
        control.getPreferences().edit().putString("ralnerexID", signedIn.getUserId())
            .putString("password", signedIn.getPassword()).commit();
        control.saveSession();
        control.cleanup();
        events = new Events();
        control = start(server, events);
        events.await(ControlEvent.Type.RECONNECTED_FROM_RESTORED_STATE);
        chats = control.getConversationControl();
        final Contact again = control.getContactControl().getOrCreateContact("bob@msn",
            control.getAccountControl().addAccount("MSN", "chatter@msn", false), true);
        assertEquals(3, count(chats.getChatHistory(again)));

        // cleared: one chat, then all
        chats.clearChat(again);
        assertEquals(0, count(chats.getChatHistory(again)));
        chats.sendMessage(again, "once more");
        events.await(ChatEvent.Type.CHATLINE_UPDATED);
        assertEquals(1, count(chats.getChatList()));
        // the server's copy has replaced the sent line (verified) and its delivery receipt has marked
        // it (a later receipt would store the line again) before all are cleared
        final ChatController sent = chats;
        assertTrue(waitFor(() -> {
            final Cursor history = sent.getChatHistory(again);
            try {
                return history.moveToFirst() && ChatStore.readChatLineAt(history, -1).isVerified()
                    && ChatStore.readChatLineAt(history, -1).isDelivered();
            } finally {
                history.close();
            }
        }));
        chats.refreshChatList();
        assertEquals(0, count(chats.getChatList()));
    }

    @Test
    public void contactsAreGroupedMovedAnsweredBlockedRemovedAndFound() throws Exception {
        final Events events = new Events();
        final AppControl control = start(server, events);
        final IMAccount me = signUp(control, events, "lister", "lister@msn");
        final Peer dave = new Peer(server, "dave@msn");
        final ContactController contacts = control.getContactControl();
        final GroupController groups = contacts.getGroupController();

        // added: listed offline until the other side accepts, then online
        contacts.addContactByAccount(me, "dave@msn", null);
        events.await(ContactEvent.Type.CONTACT_ADDED_OK);
        assertTrue(waitFor(() -> groups.getContactByAccount("dave@msn", me) != null));
        final Contact dave1 = groups.getContactByAccount("dave@msn", me);
        assertEquals(OnlineStatus.OFFLINE, dave1.getContactGroup().getUserData());
        dave.send(dave.client.getRequestFactory().contactRequest(dave.account, "lister@msn", true));
        assertTrue(waitFor(() -> OnlineStatus.ONLINE == dave1.getContactGroup().getUserData()));

        // each sort order gives its own groups
        groups.setDisplayMode(GroupMode.NETWORK, ShowMode.SCREENNAME);
        assertEquals(me, dave1.getContactGroup().getUserData());
        groups.setDisplayMode(GroupMode.GROUP, ShowMode.SCREENNAME);
        assertEquals(dave1.getGroup().getName(), dave1.getContactGroup().getUserData());
        groups.setDisplayMode(GroupMode.ONLINEOFFLINE, ShowMode.SCREENNAME);

        // presence: going offline moves the contact
        dave.send(dave.client.getRequestFactory().createSetOnlineStatusRequest(dave.account, OnlineStatus.OFFLINE, ""));
        assertTrue(waitFor(() -> OnlineStatus.OFFLINE == dave1.getContactGroup().getUserData()));

        // search suggestions find the contact
        final Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(
            Uri.parse("content://com.ralnerex.android.contacts/search_suggest_query/dave"), null, null, null, null);
        assertTrue(found.moveToFirst());
        assertEquals("MSN:lister@msn:dave@msn", found.getString(4));
        found.close();

        // blocked and unblocked on the server
        contacts.blockContact(dave1);
        assertTrue(waitFor(() -> dave1.isBlocked()));
        contacts.unblockContact(dave1);
        assertTrue(waitFor(() -> !dave1.isBlocked()));

        // removed
        contacts.removeContact(dave1);
        assertTrue(waitFor(() -> groups.getContactByAccount("dave@msn", me) == null));

        // an add request from another user, answered with yes, shows that user
        final Peer erin = new Peer(server, "erin@msn");
        erin.send(erin.client.getRequestFactory().addContactRequest(erin.account, "lister@msn", null));
        events.await(ContactEvent.Type.CONTACT_NEW_ADD_REQUEST);
        final Contact request = contacts.getSelectedContact();
        assertEquals("erin@msn", request.getName());
        contacts.setContactVisible(request, true);
        assertTrue(waitFor(() -> groups.getContactByAccount("erin@msn", me) != null));
        Thread.sleep(500);
        assertEquals(1, groups.getGroupList().getAllContacts().size());
    }
}
