package com.ralnerex.android.ui;

import static com.ralnerex.android.host.Screens.befriend;
import static com.ralnerex.android.host.Screens.idle;
import static com.ralnerex.android.host.Screens.positionOf;
import static com.ralnerex.android.host.Screens.signedIn;
import static com.ralnerex.android.host.Screens.texts;
import static com.ralnerex.android.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.facebook.ui.FacebookConnectActivity;
import com.ralnerex.android.commons.ui.PreziActivity;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.host.BackendTestCase;
import com.ralnerex.android.host.DescendantNotifyingContentResolver;
import com.ralnerex.android.host.Peer;
import com.ralnerex.sdk.Gender;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Ads, offers, analytics and Facebook Connect for new users against the backend stand-in. Three
 * days in, the did-you-know banner shows on the contacts tab and closes; the chat screen shows the
 * banner stand-in; Settings' remove-ads offer opens the offers screen, where billing refuses the
 * purchase and the ads stay; the targeting survey saves gender and age and sends them to the
 * backend, whose answer comes back; a later start shows the prestitial once, which closes; the events
 * reach the Flurry stand-in's log. A first XMS contact opens the first-contact pages, which page
 * through, and the hub's Facebook Connect offer signs in through the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DescendantNotifyingContentResolver.class)
public class AdsJourneyTest extends BackendTestCase {

    @Test
    public void hubShowsAdsOffersAndSurvey() throws Exception {
        final IMAccount me = signedIn(server, "aduser", "ad@msn");
        befriend(me, new Peer(server, "adbob@msn"));
        final AppControl control = AppControl.getInstance();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());
        // three days after the install the cross promotion is due
        prefs.edit().putLong("stitial_settings_timestamp", 1L).commit();
        // and the survey is due
        prefs.edit().putLong("SURVEY_NEXTSHOW", 1L).commit();

        // the second visit of the contacts tab shows the did-you-know banner; its close button hides it
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        hub.pause().resume();
        idle();
        final View dyk = (View) contacts.findViewById(R.id.dyk_close_button).getParent().getParent();
        assertTrue(waitFor(() -> dyk.getVisibility() == View.VISIBLE));
        assertTrue(texts(dyk), texts(dyk).contains("XMS"));
        contacts.findViewById(R.id.dyk_close_button).performClick();
        assertEquals(View.GONE, dyk.getVisibility());

        // a tap on the contact opens its chat, which shows the banner stand-in
        final ListView list = contacts.getListView();
        assertTrue(waitFor(() -> positionOf(list, "adbob@msn") >= 0));
        final int row = positionOf(list, "adbob@msn");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        hub.pause().newIntent(shadowOf(contacts).getNextStartedActivity()).resume();
        final ChatActivityGroup group = (ChatActivityGroup) main.getLocalActivityManager().getActivity("tab_chats");
        assertTrue(waitFor(() -> group.getLocalActivityManager().getActivity("CHAT_ACTIVITY") != null));
        final View banner = group.findViewById(R.id.sigin_ads);
        assertTrue(texts(banner), waitFor(() -> texts(banner).contains("Advertisement")));

        // Settings > Remove ads opens the offers screen; billing is unsupported, so the buy entry
        // stays hidden and a purchase is refused; the screen closes and the ads stay
        shadowOf(contacts).clickMenuItem(R.id.settings);
        final Intent toSettings = shadowOf(contacts).getNextStartedActivity();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.getPreferenceManager().findPreference("removeads").getOnPreferenceClickListener()
            .onPreferenceClick(settings.getPreferenceManager().findPreference("removeads"));
        final Intent toOffers = shadowOf(settings).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), toOffers.getComponent().getClassName());
        final OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, toOffers).setup().get();
        assertEquals(View.GONE, offers.findViewById(R.id.header).getVisibility());
        offers.findViewById(R.id.buyAdFree).performClick();
        assertTrue(offers.isFinishing());
        assertTrue(control.getAdControl().canShowAds());
        assertTrue(texts(banner).contains("Advertisement"));

        // a day later the survey, which the hub scheduled, shows over the hub; it saves gender and
        // age and sends them
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        final Intent toSurvey = shadowOf((android.app.Activity) main).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), toSurvey.getComponent().getClassName());
        final SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, toSurvey).setup().get();
        ((RadioButton) survey.findViewById(R.id.gender_other)).setChecked(true);
        ((TextView) survey.findViewById(R.id.age_value)).setText("30");
        survey.findViewById(R.id.survey_submit).performClick();
        assertTrue(survey.isFinishing());
        assertEquals(30, control.getPreferences().getInt("age", -1));
        assertEquals(Gender.MALE.getValue(), control.getPreferences().getString("gender", null));
        // the backend's answer comes back as the user's targeting, which the Flurry stand-in gets
        assertTrue(waitFor(() -> log("Flurry").contains("user age: 30")));

        // three days on, a later start with the ID kept: the start screen shows the prestitial and
        // goes on to sign in, whose hub shows no second one; "later" closes it
        prefs.edit().putString("ralnerexID", "aduser").putString("password", "secret1").commit();
        hub.pause().stop().destroy();
        control.cleanup();
        final AppControl later = AppControl.create(RuntimeEnvironment.getApplication());
        ((AndroidConfig) later.getSdkSettings()).setParameter("ralnerex.server.port", String.valueOf(server.getSocketPort()));
        prefs.edit().putLong("stitial_settings_timestamp", 1L).commit();
        // and the survey is due
        prefs.edit().putLong("SURVEY_NEXTSHOW", 1L).commit();
        final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final Intent toSignin = shadowOf(startup).getNextStartedActivity();
        final Intent toPrestitial = shadowOf(startup).getNextStartedActivity();
        assertEquals(PrestitialActivity.class.getName(), toPrestitial.getComponent().getClassName());
        final PrestitialActivity prestitial = Robolectric.buildActivity(PrestitialActivity.class, toPrestitial).setup().get();
        assertTrue(texts(prestitial.findViewById(R.id.later).getRootView()).contains("XMS"));
        final SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, toSignin).setup().get();
        signin.findViewById(R.id.signin_button).performClick();
        assertTrue(waitFor(() -> {
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (new android.content.ComponentName(signin, ConnectionService.class).equals(service.getComponent())) {
                    Robolectric.buildService(ConnectionService.class, service).create().startCommand(0, 1);
                }
            }
            return signin.isFinishing();
        }));
        final Intent toHub = shadowOf(signin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHub.getComponent().getClassName());
        final MainActivity hubAgain = Robolectric.buildActivity(MainActivity.class, toHub).setup().get();
        for (Intent next; (next = shadowOf((android.app.Activity) hubAgain).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), !toPrestitial.getComponent().equals(next.getComponent()));
        }
        prestitial.findViewById(R.id.later).performClick();
        assertTrue(prestitial.isFinishing());

        // the events reach the Flurry stand-in's log, and the purchase reached the billing stand-in, which refused it
        assertTrue(log("Flurry"), log("Flurry").contains("{dyk=dismiss}"));
        assertTrue(log("Flurry"), log("Flurry").contains("{prestitial=dismiss}"));
        assertTrue(log("Flurry"), log("Flurry").contains("TARGETING_INFO_PROVIDED"));
        assertTrue(log("MarketStandIn"), log("MarketStandIn").contains("refused"));
    }

    @Test
    public void xmsFriendPagesAndFacebookPromoSignsIn() throws Exception {
        signedIn(server, "xmsuser", "xm@msn");
        final AppControl control = AppControl.getInstance();
        // an older Facebook account and an XMS account
        final IMAccount xms = control.getAccountControl().addAccount("XMSA", "xme", false);
        final IMAccount facebookAccount = control.getAccountControl().addAccount("FACEBOOK", "old@facebook", false);
        for (IMAccount account : new IMAccount[] {xms, facebookAccount}) {
            account.setPassword("pass1");
            account.setOnline(true);
            control.getAccountControl().connectAccount(account);
            assertTrue(waitFor(() -> account.getPriority() == 2));
        }
        final Peer peer = new Peer(server, "xpeer@msn");
        final IMAccount friend = new IMAccountFactory().createAccount(IMAccount.IMType.XMSA, "xfriend");
        friend.setPassword("xfpass");
        peer.send(peer.client.getRequestFactory().update(friend, OnlineStatus.ONLINE, peer.config));

        // the hub offers Facebook Connect for the older Facebook account
        final ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = hub.get();
        final ContactListActivity contacts = (ContactListActivity) main.getLocalActivityManager().getActivity("tab_buddies");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FBConnectDialog);
        final FBConnectDialog promo = (FBConnectDialog) ShadowDialog.getLatestDialog();

        // the first XMS contact shows the first-contact pages, which page through
        control.getContactControl().addContactByAccount(xms, "xfriend", null);
        assertTrue(waitFor(() -> shadowOf(contacts).peekNextStartedActivity() != null));
        final Intent toPrezi = shadowOf(contacts).getNextStartedActivity();
        assertEquals(PreziActivity.class.getName(), toPrezi.getComponent().getClassName());
        final PreziActivity prezi = Robolectric.buildActivity(PreziActivity.class, toPrezi).setup().get();
        final ViewPager pager = (ViewPager) prezi.findViewById(R.id.pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // both pages say what they offer
        assertEquals(2, pager.getChildCount());
        assertTrue(texts(pager.getChildAt(0)).contains("XMS") && texts(pager.getChildAt(1)).contains("XMS"));
        final java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        pager.findViewsWithText(ok, prezi.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(prezi.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(prezi).getResultCode());

        // "connect" signs in through the Facebook stand-in and links a Facebook Connect account
        promo.findViewById(R.id.doConnect).performClick();
        final Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf((android.app.Activity) main).getNextStartedActivityForResult()) != null; ) {
                started[0] = next.intent;
            }
            return started[0] != null && FacebookConnectActivity.class.getName().equals(started[0].getComponent().getClassName());
        }));
        final Intent login = started[0];
        final FacebookConnectActivity facebook = Robolectric.buildActivity(FacebookConnectActivity.class, login).setup().get();
        assertTrue(waitFor(facebook::isFinishing));
        shadowOf((android.app.Activity) main).receiveResult(login, shadowOf(facebook).getResultCode(), null);
        final String title = main.getString(R.string.fb_connect_title);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> {
            for (IMAccount account : control.getAccountControl().getAccounts()) {
                if (account.getType() == IMAccount.IMType.FBCONNECT && account.getOnlineStatus() == OnlineStatus.ONLINE) {
                    return true;
                }
            }
            return false;
        }));
    }

    private static String log(final String tag) {
        final StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
