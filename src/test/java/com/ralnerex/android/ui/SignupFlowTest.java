package com.ralnerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.facebook.ui.FacebookConnectActivity;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.Events;
import com.ralnerex.android.host.Peer;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * From the launcher: the master-ID button opens the master form, which refuses an empty field, a
 * bad password and a wrong password, then signs in; after the process ends and the connection
 * service takes the saved session up again, a new start offers the ID on the sign-in screen, which
 * signs in and reaches MainActivity. The Messenger form refuses a wrong password of a known user,
 * then signs in and reaches MainActivity. The Facebook button signs in through the Facebook
 * stand-in, links the Facebook account on the start screen and reaches MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupFlowTest extends BackendTestCase {

    /** A new start of the app's control, pointed at the stand-in. */
    private static AppControl newStart() {
        final AppControl control = AppControl.create(RuntimeEnvironment.getApplication());
        ((AndroidConfig) control.getSdkSettings()).setParameter("ralnerex.server.port",
            String.valueOf(server.getSocketPort()));
        return control;
    }

    /**
     * Makes a ralneRex ID through the account control: the screens have no form that creates one
     * (the master form signs in; only a network sign-up creates an ID, a random one).
     */
    private static void makeId(final String id, final String password) throws InterruptedException {
        final AppControl control = newStart();
        control.connect();
        final EAccount account = new EAccount(id, password);
        account.updatePersonalMessage(id + "@mail.example");
        account.setGender('F');
        account.setBirthDate(1, 1, 1990);
        control.getAccountControl().createEAccount(account);
        waitFor(control::isLoginCompleted);
        control.cleanup();
    }

    /** Runs the main looper and the services the app starts (Robolectric only records them) until done. */
    private static void waitFor(final BooleanSupplier done) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() != null
                    && ConnectionService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(ConnectionService.class, service).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Launches the activity that the given one started last. */
    private static <T extends Activity> T follow(final Activity from, final Class<T> kind) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(kind, next).setup().get();
    }

    private static String offeredId(final SigninActivity signin) {
        return ((TextView) ((ViewGroup) signin.findViewById(R.id.accounts_layout)).getChildAt(0)).getText().toString();
    }

    private static String error(final EditText field) {
        return String.valueOf(field.getError());
    }

    @Test
    public void masterIdSignsInFromTheStartThenAgainOnANewStart() throws Exception {
        makeId("newuser1", "secret1");
        newStart();
        final ActivityController<StartupActivity> startupRun = Robolectric.buildActivity(StartupActivity.class).setup();
        final StartupActivity startup = startupRun.get();
        startup.findViewById(R.id.btn_ralnerex).performClick();
        startupRun.pause();
        final SignupActivity signup = follow(startup, SignupActivity.class);
        final EditText id = signup.findViewById(R.id.public_user_id);
        final EditText password = signup.findViewById(R.id.public_password);

        signup.findViewById(R.id.public_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signup.getString(R.string.error_invalid_ebuddyid), error(id));

        id.setText("newuser1");
        password.setText("bad");
        signup.findViewById(R.id.public_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(signup.getString(R.string.error_invalid_password), error(password));

        // a wrong password is refused with the server's error in the screen's dialog
        password.setText("wrong1");
        signup.findViewById(R.id.public_submit).performClick();
        final String errorTitle = signup.getString(R.string.sign_in_error_title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && errorTitle.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        password.setText("secret1");
        signup.findViewById(R.id.public_submit).performClick();
        waitFor(signup::isFinishing);
        // back on the start screen: an ID without network accounts goes to the sign-in screen
        startupRun.resume();
        assertEquals("newuser1", offeredId(follow(startup, SigninActivity.class)));

        // the process ends; Android restarts the sticky connection service, which takes the saved
        // session up again without a check, and the launcher starts the app: the sign-in screen
        // offers the ID and signs in
        AppControl.getInstance().getConnectionManager().disconnect(true);
        AppControl.getInstance().cleanup();
        final Events events = new Events();
        newStart().addListener(events);
        Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1);
        events.await(ControlEvent.Type.CONNECTION_ESTABLISHED);
        final StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final SigninActivity signin = follow(again, SigninActivity.class);
        assertEquals("newuser1", offeredId(signin));
        signin.findViewById(R.id.signin_button).performClick();
        waitFor(signin::isFinishing);
        assertFalse(follow(signin, MainActivity.class).isFinishing());
    }

    @Test
    public void messengerIdSignsInFromTheStart() throws Exception {
        new Peer(server, "msnfan@example.com");
        newStart();
        final ActivityController<StartupActivity> startupRun = Robolectric.buildActivity(StartupActivity.class).setup();
        final StartupActivity startup = startupRun.get();
        startup.findViewById(R.id.btn_msn).performClick();
        startupRun.pause();
        final SignupActivity signup = follow(startup, SignupActivity.class);
        ((EditText) signup.findViewById(R.id.public_user_id)).setText("msnfan@example.com");
        final EditText password = signup.findViewById(R.id.public_password);

        // a wrong password for the known user is refused on the form, and nothing is stored
        password.setText("wrong1");
        signup.findViewById(R.id.public_submit).performClick();
        final String errorTitle = signup.getString(R.string.sign_in_error_title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && errorTitle.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("wrong password for msnfan@example.com on MSN",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(signup.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(startup).contains("ralnerexID"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the right one, the ID with the trailing space a keyboard adds: the form closes once the
        // account is online, and the start goes on to Main
        ((EditText) signup.findViewById(R.id.public_user_id)).setText("msnfan@example.com ");
        password.setText("msnfan@example.com-pw");
        signup.findViewById(R.id.public_submit).performClick();
        waitFor(signup::isFinishing);
        assertEquals(OnlineStatus.ONLINE, AppControl.getInstance().getAccountControl().getAccounts().get(0).getOnlineStatus());
        startupRun.resume();
        assertFalse(follow(startup, MainActivity.class).isFinishing());
        assertTrue(server.dumpState(), server.dumpState().contains("(signed in) accounts: msnfan@example.com@MSN\n"));
    }

    @Test
    public void facebookButtonSignsInThroughTheStandIn() throws Exception {
        newStart();
        final ActivityController<StartupActivity> startupRun = Robolectric.buildActivity(StartupActivity.class).setup();
        final StartupActivity startup = startupRun.get();
        startup.findViewById(R.id.btn_fbconnect).performClick();
        // the stand-in's login screen opens over the start screen
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(startup).getNextStartedActivityForResult()) != null);
        final Intent login = started[0].intent;
        assertEquals(FacebookConnectActivity.class.getName(), login.getComponent().getClassName());
        startupRun.pause().stop();
        final FacebookConnectActivity facebook = Robolectric.buildActivity(FacebookConnectActivity.class, login).setup().get();
        waitFor(facebook::isFinishing);
        // Android hands the result to the start screen as it comes back, which it can only while
        // the screen is still there
        assertFalse(startup.isFinishing());
        startupRun.restart();
        shadowOf(startup).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        startupRun.resume();
        // the Facebook account is offered in the connect dialog; "yes" links it and the start goes on to Main
        final String title = startup.getString(R.string.fb_connect_title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(startup::isFinishing);
        assertEquals(IMType.FBCONNECT, AppControl.getInstance().getAccountControl().getAccounts().get(0).getType());
        assertEquals(OnlineStatus.ONLINE, AppControl.getInstance().getAccountControl().getAccounts().get(0).getOnlineStatus());
        final Intent toMain = shadowOf(startup).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, toMain).setup().get().isFinishing());
        assertTrue(server.dumpState(), server.dumpState().contains("(signed in) accounts: local.fbuser@chat.facebook.com@FBCONNECT\n"));
    }
}
