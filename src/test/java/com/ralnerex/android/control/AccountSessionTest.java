package com.ralnerex.android.control;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.rows;
import static com.ralnerex.android.host.Screens.start;
import static com.ralnerex.android.host.Screens.texts;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.R;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.Events;
import com.ralnerex.android.host.Peer;
import com.ralnerex.android.ui.AccountListActivity;
import com.ralnerex.android.ui.ChatActivityGroup;
import com.ralnerex.android.ui.ContactListActivity;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.android.ui.StartupActivity;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A new user against the backend stand-in, through AppControl and the account control: create a
 * ralneRex ID, sign out, sign in with it, add an IM account and see it signed in, set status and
 * screen name, add a contact; then new processes started from the launcher and from another app's
 * share get the session back in the hub (the shared text reaches the contact), "Try again" after
 * the ID signed in elsewhere signs in again, and so does a launch whose recover the server
 * refuses; a wrong password is refused with the server's error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest extends BackendTestCase {

    /** What the sign-in screen keeps after a successful sign-in. */
    private static void rememberSignIn(final AppControl control) {
        final EAccount account = control.getAccountControl().getCurrentAccountInfo();
        final SharedPreferences.Editor editor = control.getPreferences().edit();
        editor.putString("ralnerexID", account.getUserId());
        editor.putString("password", account.getPassword());
        editor.commit();
        control.saveSession();
    }

    /** The backend's log, from the start of the class. */
    private static final StringBuffer LOG = new StringBuffer();

    static {
        Logger.getLogger("backend").addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                LOG.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The app's recover and master sign-in, as the backend logs them (the app tells its device). */
    private static final String RECOVERED = "recover (?=.*e_user=newuser ).* -> OK";
    private static final String REFUSED = "recover (?=.*e_user=newuser ).* -> KO e_error=session expired";
    private static final String SIGNED_IN = "ea_login (?=.*e_user=newuser )(?=.*e_device=robolectric).* -> OK";

    /** How many lines of the backend's log match. */
    private static int count(final String regex) {
        final Matcher line = Pattern.compile(regex).matcher(LOG);
        int n = 0;
        while (line.find()) {
            n++;
        }
        return n;
    }

    /**
     * A new process: the control cleaned up and its socket closed, then the launcher starts the
     * app (or, given a share of another app, Android starts the hub with it); returns the hub it
     * goes to, connected by the service it starts.
     */
    private static ActivityController<MainActivity> relaunch(final AppControl old, final Intent share) throws Exception {
        old.getConnectionManager().disconnect(true);
        old.cleanup();
        ((AndroidConfig) AppControl.create(RuntimeEnvironment.getApplication()).getSdkSettings())
            .setParameter("ralnerex.server.port", String.valueOf(server.getSocketPort()));
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        final Intent toMain;
        if (share == null) {
            Robolectric.buildActivity(StartupActivity.class).setup();
            toMain = app.getNextStartedActivity();
        } else {
            toMain = share;
        }
        assertEquals(String.valueOf(toMain), new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), toMain.getComponent());
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), ConnectionService.class).equals(service.getComponent())) {
                Robolectric.buildService(ConnectionService.class, service).create().startCommand(0, 1);
            }
        }
        return hub;
    }

    private static ListView contacts(final MainActivity hub) {
        return ((ContactListActivity) hub.getLocalActivityManager().getActivity("tab_buddies")).getListView();
    }

    /** Whether the accounts list shows the account of that name online. */
    private static boolean isOnline(final ListView list, final String name) {
        for (int i = 0; i < list.getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (item instanceof IMAccount && name.equals(((IMAccount) item).getName())) {
                return ((IMAccount) item).getPriority() == 2;
            }
        }
        return false;
    }

    /** A new ralneRex ID with the details the sign-up screen asks for. */
    private static EAccount newId(final String id, final String password) {
        final EAccount account = new EAccount(id, password);
        account.updatePersonalMessage(id + "@mail.example");
        account.setGender('F');
        account.setBirthDate(1, 1, 1990);
        return account;
    }

    @Test
    public void newUserSignsUpSignsInAddsAccountAndGetsSessionBack() throws Exception {
        Events events = new Events();
        AppControl control = start(server, events);

        // sign up
        control.getAccountControl().createEAccount(newId("newuser", "secret1"));
        events.await(AccountEvent.Type.EA_ACCOUNT_CREATED_OK);
        assertTrue(control.isLoginCompleted());

        // sign out, then a new start signs in with the ID
        control.logout();
        events.await(AccountEvent.Type.EA_LOGOUT_COMPLETED);
        control.cleanup();
        events = new Events();
        control = start(server, events);
        control.getAccountControl().signInEAccount(new EAccount("newuser", "secret1"));
        events.await(AccountEvent.Type.EA_HASH_RECEIVED);
        rememberSignIn(control);

        // an IM account is added and signed in
        final AccountController accounts = control.getAccountControl();
        final IMAccount im = accounts.addAccount("MSN", "newuser@example.com", false);
        im.setPassword("imsecret");
        im.setOnline(true);
        accounts.connectAccount(im);
        events.await(AccountEvent.Type.IM_ACCOUNT_ADD_OK);
        events.await(AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK);

        // status and screen name
        accounts.setStatus(OnlineStatus.AWAY, "back soon");
        events.await(AccountEvent.Type.IM_STATUS_SET_OK);
        accounts.setScreenName("New User");
        events.await(AccountEvent.Type.IM_SCREENNAME_SET_OK);

        // a contact, online
        final Peer bob = new Peer(server, "bob@msn");
        befriend(im, bob);

        // a new process, twice: the launcher (then a share of another app) goes to the hub, which
        // shows the account online and the contact with its presence, as the recovered session
        // holds them
        control.saveSession();
        final String tickets = "Bob, see http://example.com/tickets";
        final Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, tickets);
        ActivityController<MainActivity> hub = null;
        MainActivity main = null;
        for (int restart = 1; restart <= 2; restart++) {
            final int recovers = count(RECOVERED);
            hub = relaunch(control, restart == 2 ? share : null);
            main = hub.get();
            assertEquals(restart == 2 ? 1 : 0, main.getTabHost().getCurrentTab());
            control = AppControl.getInstance();
            final ListView contacts = contacts(main);
            assertTrue(rows(contacts), waitFor(() -> rows(contacts).startsWith("Online (1)|\nbob@msn|")));
            main.getTabHost().setCurrentTab(2);
            final ListView list = ((AccountListActivity) main.getLocalActivityManager().getActivity("tab_accounts")).getListView();
            assertTrue(rows(list), waitFor(() -> rows(list).contains("newuser@example.com|") && isOnline(list, "newuser@example.com")));
            assertEquals(recovers + 1, count(RECOVERED));
        }
        // the shared text is in the input of the chat opened from the contacts tab, and reaches the contact
        main.getTabHost().setCurrentTab(0);
        final ListView rowsShown = contacts(main);
        final int row = positionOf(rowsShown, "bob@msn");
        rowsShown.performItemClick(rowsShown.getAdapter().getView(row, null, rowsShown), row, row);
        hub.pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        final ChatActivityGroup group = (ChatActivityGroup) main.getLocalActivityManager().getActivity("tab_chats");
        assertTrue(waitFor(() -> tickets.equals(((EditText) group.findViewById(R.id.editTextID)).getText().toString())));
        assertTrue(waitFor(() -> texts(group.findViewById(R.id.sigin_ads)).contains("Advertisement")));
        group.findViewById(R.id.sendBtnID).performClick();
        assertEquals(tickets, bob.await("newuser@example.com", ErrorCode.CODE_3).getParameter("msg"));

        // the ID signs in elsewhere: the hub says the connection is lost, and "Try again" signs in
        // again, which brings the contacts back
        final Peer elsewhere = new Peer(server, "elsewhere@msn");
        elsewhere.send(elsewhere.client.getRequestFactory().createSignInRequest("newuser", "secret1", null, null, null, null, null, elsewhere.config));
        final String lost = main.getString(R.string.label_title_confirmation);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
            && lost.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        final ListView contacts = contacts(main);
        assertTrue(rows(contacts), waitFor(() -> !rows(contacts).contains("bob@msn")));
        final int signIns = count(SIGNED_IN);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rows(contacts), waitFor(() -> rows(contacts).startsWith("Online (1)|\nbob@msn|")));
        assertEquals(signIns + 1, count(SIGNED_IN));

        // the process ends, and the ID signs in elsewhere meanwhile: on the next launch the server
        // refuses the recover, and the app signs in again
        AppControl.getInstance().getConnectionManager().disconnect(true);
        elsewhere.send(elsewhere.client.getRequestFactory().createSignInRequest("newuser", "secret1", null, null, null, null, null, elsewhere.config));
        final int refused = count(REFUSED);
        final ListView contactsAgain = contacts(relaunch(AppControl.getInstance(), null).get());
        assertTrue(rows(contactsAgain), waitFor(() -> rows(contactsAgain).startsWith("Online (1)|\nbob@msn|")));
        assertEquals(refused + 1, count(REFUSED));
        assertEquals(signIns + 2, count(SIGNED_IN));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersError() throws Exception {
        final Events events = new Events();
        final AppControl control = start(server, events);
        control.getAccountControl().createEAccount(newId("someone", "right"));
        events.await(AccountEvent.Type.EA_ACCOUNT_CREATED_OK);

        control.getAccountControl().signInEAccount(new EAccount("someone", "wrong"));
        final AccountEvent failed = (AccountEvent) events.await(AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED);
        assertEquals("wrong password", failed.getExtra());
    }
}
