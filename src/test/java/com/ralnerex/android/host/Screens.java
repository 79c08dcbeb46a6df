package com.ralnerex.android.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the screen tests share: running the main looper, reading what lists show, a signed-in user. */
public final class Screens {

    private Screens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, up to 15 s. */
    public static boolean waitFor(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** The text of all visible TextViews under the view. */
    public static String texts(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        final StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The rows of the list as its adapter draws them. */
    public static String rows(final ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** The position of the first row whose item is the contact of that name, or -1. */
    public static int positionOf(final ListView list, final String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && name.equals(((Contact) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A start of the app pointed at the stand-in and connected; the events, if given, collected from the start. */
    public static AppControl start(final BackendServer server, final Events events) throws Exception {
        final AppControl control = AppControl.create(RuntimeEnvironment.getApplication());
        ((AndroidConfig) control.getSdkSettings()).setParameter("ralnerex.server.port",
            String.valueOf(server.getSocketPort()));
        if (events != null) {
            control.getAccountControl().addAccountListener(events);
            control.getConversationControl().addChatListener(events);
            control.getContactControl().addContactListener(events);
            control.addListener(events);
        }
        control.connect();
        assertTrue(waitFor(() -> control.getConnectionStatus() == ConnectionState.CONNECTED));
        return control;
    }

    /** A start of the app pointed at the stand-in, signed up as a new master ID with an MSN account online. */
    public static IMAccount signedIn(final BackendServer server, final String id, final String msn) throws Exception {
        final AppControl control = start(server, null);
        final EAccount master = new EAccount(id, "secret1");
        master.updatePersonalMessage(id + "@example.com");
        control.getAccountControl().createEAccount(master);
        assertTrue(waitFor(() -> control.isLoginCompleted()));
        final IMAccount me = control.getAccountControl().addAccount("MSN", msn, false);
        me.setPassword("imsecret");
        me.setOnline(true);
        control.getAccountControl().connectAccount(me);
        assertTrue(waitFor(() -> me.getPriority() == 2));
        return me;
    }

    /** Adds the peer as a contact of the account, has the peer accept, and waits until it shows online. */
    public static Contact befriend(final IMAccount me, final Peer peer) throws Exception {
        final AppControl control = AppControl.getInstance();
        final String name = peer.account.getName();
        control.getContactControl().addContactByAccount(me, name, null);
        assertTrue(waitFor(() -> control.getContactControl().getGroupController().getContactByAccount(name, me) != null));
        peer.send(peer.client.getRequestFactory().contactRequest(peer.account, me.getName(), true));
        final Contact contact = control.getContactControl().getGroupController().getContactByAccount(name, me);
        assertTrue(waitFor(() -> contact.getStatus() != com.ralnerex.sdk.domain.account.OnlineStatus.OFFLINE));
        return contact;
    }
}
