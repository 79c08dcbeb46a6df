/*
 * Drives the hub activity under Robolectric against the test backend and checks both what the
 * screens show and the backend's dumped state after each user action. The helpers do by hand what
 * the framework would otherwise do: they build and dispatch context and options menus, drain
 * started activities from the application shadow, and click dialog buttons and then idle the main
 * looper. Most effects arrive asynchronously, so assertions poll with waitFor until the list, the
 * control objects or the server dump catch up. The contacts test is one long scenario in which
 * each step relies on the state left by earlier ones, such as blocked, removed and added contacts
 * and the chosen sort order. Reordering its steps therefore changes what later assertions see.
 */
package com.ralnerex.android.ui;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.idle;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.rows;
import static com.ralnerex.android.host.Screens.signedIn;
import static com.ralnerex.android.host.Screens.texts;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.host.Peer;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.domain.contact.GroupMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The hub's tabs, menus and dialogs against the backend stand-in: sorting, the rows' status icons,
 * quick search and its suggestions, buddy info, block, remove, add buddy, an incoming request, my info, settings, about,
 * shared text and sign out in the contacts tab; adding, editing, disabling and deleting an IM account
 * in the accounts tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
public class MainTabsTest extends BackendTestCase {

    /** Opens the list's context menu on the row and picks the item. */
    private static void contextItem(final Activity screen, final ListView list, final int row, final int item) {
        // ContextMenuBuilder is the menu class that real context menus use, so building it
        // directly skips only the long-press dispatch.
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The row view is built fresh from the adapter rather than taken from the list, so the row
        // does not have to be on screen; the menu info only needs its position.
        final View view = list.getAdapter().getView(row, null, list);
        // Both position and id are set to the row index, so a handler that reads info.id gets the
        // position.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(view, row, row);
        // as View.createContextMenu does: the items carry the menu info
        ReflectionHelpers.callInstanceMethod(menu, "setCurrentMenuInfo",
            ReflectionHelpers.ClassParameter.from(android.view.ContextMenu.ContextMenuInfo.class, info));
        // The activity fills the menu for this list and row itself; if it leaves the item out, the
        // assertion below fails instead of passing a null item on to the selection.
        screen.onCreateContextMenu(menu, list, info);
        assertNotNull("context item " + item, menu.findItem(item));
        screen.onContextItemSelected(menu.findItem(item));
    }

    /** Opens the screen's options menu and picks the item, which must be visible. */
    private static void menuItem(final Activity screen, final int id) {
        // RoboMenu holds plain items without a real action bar, so the activity's own create and
        // prepare callbacks decide which items exist and which are visible.
        final RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Prepare runs after create, as the framework does, so a visibility rule applied in
        // prepare is what the next assertion checks.
        screen.onPrepareOptionsMenu(menu);
        assertTrue("menu item visible", menu.findItem(id).isVisible());
        // Feature id 0 is the options panel. Idling afterwards lets posted work, such as showing a
        // dialog or starting an activity, run before the caller looks for it.
        screen.onMenuItemSelected(0, menu.findItem(id));
        idle();
    }

    /** Drains the started activities and returns the last one of the class, or null. */
    private static Intent started(final Class<?> screen) {
        // Every started intent is consumed, matching or not, so a later call sees only activities
        // started after this one. The tests also call it just to empty the queue before a step.
        Intent found = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // An intent without an explicit component never matches and is dropped along with the
            // rest.
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * which is one of the DialogInterface button constants; the cast fails for any dialog that is
     * not an AlertDialog.
     */
    private static void click(final Dialog dialog, final int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * The hub is built through the full create, start and resume cycle on top of a signed-in user
     * with one befriended peer.
     */
    @Test
    public void contactsTabMenusAndDialogs() throws Exception {
        // signedIn and befriend prepare the backend before the hub exists, so the list already has
        // the peer to load.
        final IMAccount me = signedIn(server, "tabsuser", "tabs@msn");
        final Peer bob = new Peer(server, "bobt@msn");
        final Contact contact = befriend(me, bob);

        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        // The tab's activity is looked up in the hub's local activity manager by its tab tag.
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        final ListView list = contacts.getListView();
        // The list fills asynchronously; rows(list) as the message shows the list's content if the
        // wait times out.
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bobt@msn") >= 0));

        // sorting follows the setting: by network, then back to online/offline
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contacts);
        // commit writes synchronously and the group controller follows the stored value: "2" gives
        // network grouping and "0" online/offline, as the two waits check.
        prefs.edit().putString("sortby", "2").commit();
        assertTrue(waitFor(() -> AppControl.getInstance().getContactControl().getGroupController().getGroupMode() == GroupMode.NETWORK));
        // Rows are joined with a vertical bar and group headers carry a count in parentheses, so
        // the prefix pins both the first group and the first contact under it.
        assertTrue(rows(list), waitFor(() -> rows(list).startsWith("Windows Live Messenger: tabs@msn (1)|\nbobt@msn|")));
        prefs.edit().putString("sortby", "0").commit();
        assertTrue(waitFor(() -> AppControl.getInstance().getContactControl().getGroupController().getGroupMode() == GroupMode.ONLINEOFFLINE));
        assertTrue(rows(list), waitFor(() -> rows(list).startsWith("Online (1)|\nbobt@msn|")));

        // the drawn row's status icon follows the contact's presence
        assertTrue(waitFor(() -> statusIconOf(list, "bobt@msn") == StatusIcons.getAccountStatusIcon(contact.getAccount(), OnlineStatus.ONLINE)));
        // The peer changes its own presence on the backend; the hub has to redraw the row's icon
        // without any action on the screen.
        bob.send(bob.client.getRequestFactory().createSetOnlineStatusRequest(bob.account, OnlineStatus.AWAY, ""));
        assertTrue(waitFor(() -> statusIconOf(list, "bobt@msn") == StatusIcons.getAccountStatusIcon(contact.getAccount(), OnlineStatus.AWAY)));

        // a search suggestion opens the chat
        final Cursor suggestions = contacts.getContentResolver().query(
            Uri.parse("content://com.ralnerex.android.contacts/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/bob"), null, null, null, null);
        // moveToFirst is false on an empty cursor, so the prefix query must match at least the one
        // peer.
        assertTrue(suggestions.moveToFirst());
        // The suggestion's data is wrapped in the app's open-chat action, the way a picked
        // suggestion arrives, and delivered to the running hub.
        final String data = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        final Intent suggestion = new Intent("com.ralnerex.android.intent.action.OPEN_CHAT", Uri.parse(data));
        // pause, newIntent, resume is the order in which Android delivers an intent to an activity
        // that is already on top.
        hub.pause().newIntent(suggestion).resume();
        idle();
        // Opening the chat switches the hub to tab 1 and makes the peer the current chat contact;
        // the test then goes back to tab 0 for the menu steps.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals(contact, AppControl.getInstance().getConversationControl().getCurrentChatContact());
        main.getTabHost().setCurrentTab(0);

        // buddy info on the chosen contact; its toggle blocks and unblocks it
        contextItem(contacts, list, positionOf(list, "bobt@msn"), Menu.FIRST);
        final BuddyInfoDialog info = (BuddyInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(texts(info.getWindow().getDecorView()), texts(info.getWindow().getDecorView()).contains("bobt@msn"));
        // The first click blocks and the second unblocks, and each waits for the backend's block
        // list to follow.
        info.blockToggle.performClick();
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("blocked=[bobt@msn]")));
        info.blockToggle.performClick();
        // The whole state line is matched, so the contact must still be in the list and the block
        // list empty again.
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("tabs@msn@MSN NLN contacts=[bobt@msn] blocked=[]")));
        info.dismiss();
        // the toggle shows the block state of a contact whose account has no voice, after another contact's info
        final IMAccount fb = AppControl.getInstance().getAccountControl().addAccount("FBCONNECT", "tabsfb", false);
        fb.setPassword("pass1");
        fb.setOnline(true);
        AppControl.getInstance().getAccountControl().connectAccount(fb);
        assertTrue(waitFor(() -> fb.getPriority() == 2));
        final IMAccount fbfriend = new IMAccountFactory().createAccount(IMAccount.IMType.FBCONNECT, "fbfriend");
        fbfriend.setPassword("fbpass");
        // The peer's client registers the friend account on the backend, so the add by name below
        // refers to a user the backend knows.
        bob.send(bob.client.getRequestFactory().update(fbfriend, OnlineStatus.ONLINE, bob.config));
        AppControl.getInstance().getContactControl().addContactByAccount(fb, "fbfriend", null);
        assertTrue(rows(list), waitFor(() -> positionOf(list, "fbfriend") >= 0));
        // info still refers to the dialog first shown, so the same dialog instance must be reused
        // and its toggle must act on whichever contact was chosen last.
        contextItem(contacts, list, positionOf(list, "fbfriend"), Menu.FIRST);
        info.blockToggle.performClick();
        assertTrue(waitFor(() -> AppControl.getInstance().getContactControl().getGroupController().getContactByAccount("fbfriend", fb).isBlocked()));
        info.dismiss();
        // Showing the other contact in between and then coming back checks that the toggle is set
        // from each contact's own block state rather than kept from the previous one.
        contextItem(contacts, list, positionOf(list, "bobt@msn"), Menu.FIRST);
        info.dismiss();
        contextItem(contacts, list, positionOf(list, "fbfriend"), Menu.FIRST);
        assertTrue(info.blockToggle.isChecked());
        info.dismiss();

        // block and remove from the context menu
        contextItem(contacts, list, positionOf(list, "bobt@msn"), 3);
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("blocked=[bobt@msn]")));
        contextItem(contacts, list, positionOf(list, "bobt@msn"), 2);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("bobt@msn (MSN)"));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(list), waitFor(() -> positionOf(list, "bobt@msn") < 0));
        // This is checked without waiting, once the row has gone. The earlier block stays in the
        // dump, so only the empty contact list is pinned.
        assertTrue(server.dumpState(), server.dumpState().contains("contacts=[] blocked="));

        // add buddy sends the request to the other user
        final Peer carol = new Peer(server, "carol@msn.com");
        // menuItem fails here if the add item is hidden.
        menuItem(contacts, R.id.addBuddy);
        final AddBuddyDialog add = (AddBuddyDialog) ShadowDialog.getLatestDialog();
        add.userField.setText("carol@msn.com");
        add.findViewById(R.id.add_contact_submit).performClick();
        assertTrue(rows(list), waitFor(() -> positionOf(list, "carol@msn.com") >= 0));
        // The new user's state line shows a request pending from this user, while the contact
        // already appears in this user's own list.
        assertTrue(server.dumpState(), server.dumpState().contains("carol@msn.com@MSN NLN contacts=[] blocked=[] requests=[tabs@msn]"));

        // an incoming request is accepted
        final Peer dave = new Peer(server, "dave@msn.com");
        dave.send(dave.client.getRequestFactory().addContactRequest(dave.account, "tabs@msn", null));
        // The instanceof check skips older dialogs that are still the latest until the request's
        // alert is shown.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("dave@msn.com"));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(list), waitFor(() -> positionOf(list, "dave@msn.com") >= 0));
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("contacts=[carol@msn.com, dave@msn.com]")));
        assertTrue(waitFor(() -> statusIconOf(list, "dave@msn.com") == StatusIcons.getAccountStatusIcon(me, OnlineStatus.ONLINE)));
        // Once the name is known to be present, indexOf equals lastIndexOf only when it appears
        // once, so accepting must not add a second row for the same contact.
        assertEquals(rows(list).indexOf("dave@msn.com"), rows(list).lastIndexOf("dave@msn.com"));

        // quick search, delivered to the running hub as Android does, filters the list every time; close brings all back
        for (int i = 0; i < 5; i++) {
            hub.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dav")).resume();
            assertTrue(rows(list), waitFor(() -> positionOf(list, "dave@msn.com") >= 0 && positionOf(list, "carol@msn.com") < 0));
            // The query is shown in quotes in the search bar.
            assertEquals("\"dav\"", ((TextView) contacts.findViewById(R.id.search_query)).getText().toString());
            contacts.findViewById(R.id.searchCloseButton).performClick();
            assertTrue(rows(list), waitFor(() -> positionOf(list, "carol@msn.com") >= 0));
        }

        // my info sets status, screen name and custom message
        contacts.findViewById(R.id.userInfo).performClick();
        idle();
        final MyInfoDialog myInfo = (MyInfoDialog) ShadowDialog.getLatestDialog();
        ((EditText) myInfo.findViewById(R.id.screenname_field)).setText("Tabs Person");
        ((EditText) myInfo.findViewById(R.id.customstatus_field)).setText("at lunch");
        // The spinner's positions follow the onlinestatus array, so the away code's index in that
        // array is the position to select; indexOf gives -1 if the code is missing.
        final String[] codes = main.getResources().getStringArray(R.array.onlinestatus);
        ((Spinner) myInfo.findViewById(R.id.status_spinner)).setSelection(Arrays.asList(codes).indexOf(OnlineStatus.AWAY.getCode()));
        myInfo.findViewById(R.id.ok_button).performClick();
        assertTrue(waitFor(() -> OnlineStatus.AWAY == AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getOnlineStatus()));
        assertTrue(waitFor(() -> "at lunch".equals(AppControl.getInstance().getAccountControl().getCurrentAccountInfo().getCustomMessage())));
        // contains rather than equals, because the stored user name may hold more than the screen
        // name typed.
        assertTrue(waitFor(() -> AppControl.getInstance().getAccountControl().getUsername().contains("Tabs Person")));
        // the contact sees all three
        final boolean[] seen = {false};
        assertTrue(waitFor(() -> {
            for (com.ralnerex.sdk.LoginInfo push = dave.pushes.poll(); push != null; push = dave.pushes.poll()) {
                // A push counts only if all four parameters match in the same push.
                seen[0] |= "tabs@msn".equals(push.getParameter("user")) && "Tabs Person".equals(push.getParameter("screen"))
                    && OnlineStatus.AWAY.getCode().equals(push.getParameter("status")) && "at lunch".equals(push.getParameter("cs"));
            }
            return seen[0];
        }));

        // settings change and persist; the contact list follows the sorting chosen there
        menuItem(contacts, R.id.settings);
        // The settings screen is built from the intent the hub started, so it receives whatever
        // the hub put in it.
        final Intent toSettings = started(SettingsActivity.class);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        final CheckBoxPreference hide = (CheckBoxPreference) settings.findPreference("hide_offline");
        // The starting value is read first, so the test flips the setting whichever default it
        // had.
        final boolean hidden = hide.isChecked();
        // Clicking the preference toggles it and writes the new value to the default shared
        // preferences read below.
        hide.performClick(settings.getPreferenceScreen());
        ((ListPreference) settings.findPreference("sortby")).setValue("1");
        // The old value is the default, so a missing key fails the assertion too.
        assertEquals(!hidden, prefs.getBoolean("hide_offline", hidden));
        // A second, separate screen built from the same intent shows that both values were
        // persisted, not just held by the first screen.
        final SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        assertEquals(!hidden, ((CheckBoxPreference) again.findPreference("hide_offline")).isChecked());
        assertEquals("1", ((ListPreference) again.findPreference("sortby")).getValue());
        // Sort value "1" groups the list, and the first group header is expected to be "Friends".
        assertTrue(rows(list), waitFor(() -> rows(list).startsWith("Friends (")));

        // about opens (on a Wi-Fi network with a type name, as a device has)
        final android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name is written into the field directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        menuItem(contacts, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // shared text lands in the chat input
        final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // Sharing text switches the hub to tab 1 and keeps the text until a contact is chosen.
        hub.pause().newIntent(share).resume();
        idle();
        assertEquals(1, main.getTabHost().getCurrentTab());
        main.getTabHost().setCurrentTab(0);
        final int row = positionOf(list, "dave@msn.com");
        // The queue is emptied first, so the following started(MainActivity.class) returns only
        // the intent produced by the row click.
        started(MainActivity.class);
        // Clicking the contact starts the hub again with a chat intent, which the next line
        // delivers to the running hub as a new intent.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        hub.pause().newIntent(started(MainActivity.class)).resume();
        final ChatActivityGroup group = (ChatActivityGroup) main.getLocalActivityManager().getActivity("tab_chats");
        // The chat screen is created inside the chats tab's own activity group, so the test waits
        // for it there.
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHAT_ACTIVITY") != null));
        final EditText input = (EditText) group.findViewById(R.id.editTextID);
        assertTrue(waitFor(() -> "look at this".equals(input.getText().toString())));
        final View banner = group.findViewById(R.id.sigin_ads);
        // The banner is checked before sending in both sharing rounds.
        assertTrue(texts(banner), waitFor(() -> texts(banner).contains("Advertisement")));
        group.findViewById(R.id.sendBtnID).performClick();
        // await returns the peer's incoming message push, whose msg parameter must hold the shared
        // text unchanged.
        assertEquals("look at this", dave.await("tabs@msn", ErrorCode.CODE_3).getParameter("msg"));

        // text shared by another app while the app is in the background: the manifest's launch mode
        // brings the app's task forward, so Android hands it to the running hub (no second hub starts)
        hub.pause().stop();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
            main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class), 0).launchMode);
        final String tickets = "Dave, see http://example.com/tickets";
        // The share intent is delivered while the hub is stopped, then the hub is restarted and
        // resumed, which is the order Android uses when it brings the task forward.
        hub.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tickets)).restart().resume();
        idle();
        assertEquals(1, main.getTabHost().getCurrentTab());
        main.getTabHost().setCurrentTab(0);
        // The same row index is reused, since the list has not changed since it was read.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        hub.pause().newIntent(started(MainActivity.class)).resume();
        assertTrue(waitFor(() -> tickets.equals(((EditText) group.findViewById(R.id.editTextID)).getText().toString())));
        assertTrue(texts(banner), waitFor(() -> texts(banner).contains("Advertisement")));
        group.findViewById(R.id.sendBtnID).performClick();
        assertEquals(tickets, dave.await("tabs@msn", ErrorCode.CODE_3).getParameter("msg"));

        // the ralnerex://market link opens the market page of the product
        started(Activity.class);
        hub.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ralnerex://market"))).resume();
        // The link's started activity carries the market URI built from the product id the app's
        // market control reports.
        final Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + AppControl.getInstance().getAdControl().getMarketControl().getProductId(),
            market.getDataString());

        // sign out returns to the start
        main.getTabHost().setCurrentTab(0);
        menuItem(contacts, R.id.signout);
        // The hub finishes only after logout completes, so both are awaited in that order.
        assertTrue(waitFor(() -> AppControl.getInstance().isLogoutCompleted()));
        idle();
        assertTrue(waitFor(() -> main.isFinishing()));
        // The dump still lists the user with its accounts section after the client has signed out.
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("tabsuser accounts:")));
        started(MainActivity.class);
        // After the queue is drained, a fresh start screen must show the sign-in choice and must
        // not bounce back to the hub.
        final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(texts(start.getWindow().getDecorView()).startsWith("Sign in with one of your accounts|"));
        assertEquals(null, started(MainActivity.class));
    }

    /** The resource of the status icon in the contact's row as the list draws it (reusing its row views). */
    private static int statusIconOf(final ListView list, final String name) {
        // getChildAt takes an index among the drawn children, which is the list position minus the
        // first visible one; the row has to be on screen or this returns null.
        final View row = list.getChildAt(positionOf(list, name) - list.getFirstVisiblePosition());
        // The status icon is a layered drawable, and layer 0 holds the base status image.
        final LayerDrawable icon = (LayerDrawable) ((ImageView) row.findViewById(R.id.buddy_list_contact_status)).getDrawable();
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons can be
        // compared by resource id.
        return shadowOf(icon.getDrawable(0)).getCreatedFromResId();
    }

    @Test
    public void marketLinkStartsANewHub() throws Exception {
        signedIn(server, "marketuser", "market@msn");
        // the user leaves the hub with Back; the link then starts a new hub, which opens the market page
        final ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // Back finishes the hub, as checked next.
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        // The finished hub is taken through pause, stop and destroy, so the link below has no
        // running hub to be delivered to and a new hub handles it.
        left.pause().stop().destroy();
        started(Activity.class);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ralnerex://market"))).setup();
        final Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + AppControl.getInstance().getAdControl().getMarketControl().getProductId(),
            market == null ? null : market.getDataString());
    }

    /** The list position of the IM account of that login name, or -1. */
    private static int accountRow(final ListView list, final String name) {
        // Items that are not IM accounts, such as header rows, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getItemAtPosition(i);
            if (item instanceof IMAccount && name.equals(((IMAccount) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void accountsTabAddEditDelete() throws Exception {
        signedIn(server, "acctuser", "acct@msn");
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        // Tab 2 holds the accounts list.
        main.getTabHost().setCurrentTab(2);
        final AccountListActivity accounts = (AccountListActivity) main.getLocalActivityManager().getActivity("tab_accounts");
        final ListView list = accounts.getListView();
        assertTrue(waitFor(() -> accountRow(list, "acct@msn") >= 0));

        // add: pick the network, an empty user name is refused, then the account is added and signs in
        menuItem(accounts, R.id.account_options_add);
        final AddAccountDialog add = (AddAccountDialog) ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing());
        int msn = 0;
        // The network list is scanned for the position whose item is the MSN type, since the order
        // of networks is not fixed by the test.
        while (add.networkList.getItemAtPosition(msn) != IMAccount.IMType.MSN) {
            msn++;
        }
        add.networkList.performItemClick(add.networkList.getAdapter().getView(msn, null, add.networkList), msn, msn);
        assertEquals(View.VISIBLE, add.userField.getVisibility());
        add.passwordField.setText("pw2");
        add.findViewById(R.id.add_account_button).performClick();
        idle();
        // An empty user name puts an error on the field and the dialog stays open.
        assertNotNull(add.userField.getError());
        assertTrue(add.isShowing());
        add.userField.setText("second@msn.com");
        add.findViewById(R.id.add_account_button).performClick();
        idle();
        assertFalse(add.isShowing());
        // Accounts appear in the dump in the order they were added.
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("accounts: acct@msn@MSN second@msn.com@MSN")));
        assertTrue(waitFor(() -> accountRow(list, "second@msn.com") >= 0
            && ((IMAccount) list.getItemAtPosition(accountRow(list, "second@msn.com"))).getPriority() == 2));
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("second@msn.com@MSN NLN")));

        // edit: auto sign-in off (the account is disabled for later sign-ins) is saved
        final IMAccount second = (IMAccount) list.getItemAtPosition(accountRow(list, "second@msn.com"));
        // Context item 1 opens the edit dialog and item 2 the delete confirmation.
        contextItem(accounts, list, accountRow(list, "second@msn.com"), 1);
        final AccountSelectDialog edit = (AccountSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(edit.getWindow().getDecorView()), texts(edit.getWindow().getDecorView()).contains("second@msn.com"));
        ((android.widget.CheckBox) edit.findViewById(R.id.autologin_checkbox)).setChecked(false);
        edit.findViewById(R.id.account_edit).performClick();
        idle();
        // With auto sign-in off, saving leaves the account offline locally, and the backend marks
        // it as one that does not sign in.
        assertFalse(second.isOnline());
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("second@msn.com@MSN (no sign-in)")));
        // delete, confirmed
        contextItem(accounts, list, accountRow(list, "second@msn.com"), 2);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The trailing newline makes the match fail if any account still follows the first one.
        assertTrue(server.dumpState(), waitFor(() -> server.dumpState().contains("accounts: acct@msn@MSN\n")));
        assertTrue(waitFor(() -> accountRow(list, "second@msn.com") < 0));
    }
}
