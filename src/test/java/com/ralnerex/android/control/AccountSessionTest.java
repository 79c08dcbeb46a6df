package com.ralnerex.android.control;

import static com.ralnerex.android.host.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.Events;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user against the backend stand-in, through AppControl and the account control: create a
 * ralneRex ID, sign out, sign in with it, add an IM account and see it signed in, set status and
 * screen name, restart and get the session back; a wrong password is refused with the server's
 * error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest extends BackendTestCase {

    /** What the sign-in screen keeps after a successful sign-in. */
    private static void rememberSignIn(final AppControl control) {
        final EAccount account = control.getAccountControl().getCurrentAccountInfo();
        final SharedPreferences.Editor editor = control.getPreferences().edit();
        editor.putString("ralnerexID", account.getServer());
        editor.putString("password", account.getUsername());
        editor.commit();
        control.saveSession();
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
        im.setPersonalMessage("imsecret");
        im.setOnline(true);
        accounts.connectAccount(im);
        events.await(AccountEvent.Type.IM_ACCOUNT_ADD_OK);
        events.await(AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK);

        // status and screen name
        accounts.setStatus(OnlineStatus.AWAY, "back soon");
        events.await(AccountEvent.Type.IM_STATUS_SET_OK);
        accounts.setScreenName("New User");
        events.await(AccountEvent.Type.IM_SCREENNAME_SET_OK);

        // restart: the saved session is restored
        control.saveSession();
        control.cleanup();
        events = new Events();
        control = start(server, events);
        events.await(ControlEvent.Type.RECONNECTED_FROM_RESTORED_STATE);
        assertEquals("newuser", control.getAccountControl().getCurrentAccountInfo().getServer());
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
