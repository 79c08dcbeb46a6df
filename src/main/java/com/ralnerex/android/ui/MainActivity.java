/*
 * Hosts the main screen, which has three tabs (contacts, chats and accounts), and routes incoming
 * intents, controller events and dialog requests to it. onCreate builds the tabs only if the
 * shared AppControl accepts the activity and either a current account or a restored session
 * exists; otherwise it finishes or hands off to StartupActivity. Launch and new intents set
 * pendingTab, which onResume applies once and then resets to -1. Callers set error, shutdown or
 * mode state and post Runnables to the UI thread; these show managed dialogs built in
 * onCreateDialog and refreshed in onPrepareDialog. Account and chat listeners are registered in
 * onResume and removed in onPause.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.beta.BetaUpdateNotifier;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.control.NotificationControl;
import com.ralnerex.android.drawable.NotificationBadgeDrawable;
import com.ralnerex.android.ui.ads.FacebookConnectDialog;
import com.ralnerex.android.ui.ads.MainHelper;
import com.ralnerex.android.ui.ads2.ActionChecker;
import com.ralnerex.android.ui2.TabHelper;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.GroupController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * onChatEvent reads the chat count on the calling thread and posts it through runOnUiThread, so
 * the tab badge is only touched on the UI thread, whichever thread delivers the event.
 */
public final class MainActivity extends TabActivity implements AccountListener, ChatListener {
    /**
     * These are Bundle keys written by onSaveInstanceState and read back in onCreate; the connect
     * dialog's own saved state is merged into the same Bundle with putAll, so its keys share this
     * Bundle.
     */
    private static final String SAVED_RBS = "com.ralnerex.android.ui.MainActivity.SAVED_RBS";
    private static final String SAVED_ERROR_MSG = "com.ralnerex.android.ui.MainActivity.SAVED_ERROR_MSG";
    private static final String SAVED_SHUTDOWN_MSG = "com.ralnerex.android.ui.MainActivity.SAVED_SHUTDOWN_MSG";
    private static final String SAVED_SHOWING_DIALOG = "com.ralnerex.android.ui.MainActivity.SAVED_SHOWING_DIALOG";

    /**
     * Ids passed to showDialog; an id not matched in onCreateDialog goes to the UI control's
     * dialog factory and then to super. No dialog uses 0, because a restored SAVED_SHOWING_DIALOG
     * of 0 (the Bundle default when the key is absent) means no dialog was showing.
     */
    private static final int ERROR_DIALOG = 1;
    private static final int PROGRESS_DIALOG = 2;
    private static final int LOGOUT_PROGRESS_DIALOG = 3;
    private static final int SHUTDOWN_DIALOG = 4;
    private static final int CONFIRMATION_DIALOG = 5;
    private static final int FB_CONNECT_DIALOG = 6;
    private static final int LOGOUT_DIALOG = 7;
    private static final int DIALOG_REMOVEADS_FREETOPRO = 8;
    private static final int DIALOG_BETA_UPDATE_AVAILABLE = 9;
    /**
     * Not built in onCreateDialog; onPrepareDialog casts the dialog for this id to MyInfoDialog,
     * so the factory must return that type for id 32.
     */
    private static final int MY_INFO_DIALOG = 32;

    static final String TAG = MainActivity.class.getSimpleName();
    private Dialog progressDialog;
    private Dialog logoutDialog;
    /**
     * Kept as a field because the alert is created once and onPrepareDialog pushes the latest text
     * into it; after a restore it can be null, which the dialog code replaces with "".
     */
    CharSequence errorMessage = "";
    String shutdownMessage = "";
    FBConnectDialog fbConnectDialog;
    AlertDialog errorDialog;
    AlertDialog shutdownDialog;
    NotificationBadgeDrawable chatTabIcon;
    /**
     * Set only when registerActivity refuses this activity; the lifecycle methods then skip their
     * controller work, because that setup never ran.
     */
    private boolean finishing;
    private final TabHost.OnTabChangeListener tabChangeListener = new TabChangeListener(this);
    /**
     * -1 means no pending switch; other values are tab indices in addTab order: 0 contacts, 1
     * chats, 2 accounts.
     */
    private int pendingTab = -1;
    AppControl control;

    /**
     * Only ACTION_SEARCH counts; the query extra is passed on as is, even if it is null. Current
     * callers ignore the return value.
     */
    private boolean handleSearchIntent(final Intent intent) {
        boolean handled = false;

        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            control.setQuickSearchFilter(query);
            handled = true;
        }

        return handled;
    }

    /**
     * A notification type of 1 opens a chat and selects tab 1; any other value, including the -1
     * default for a missing extra, only selects tab 0.
     */
    private void handleNotificationIntent(final Intent intent) {
        if (1 == intent.getIntExtra("com.ralnerex.android.control.NotificationControl.NOTIFICATION_TYPE", -1)) {
            final ChatController cc = control.getConversationControl();
            final Contact current = cc.getCurrentChatContact();
            final String chatName = intent.getStringExtra("com.ralnerex.android.control.NotificationControl.CHAT_NAME");
            if (chatName != null) {
                GroupController c = control.getContactControl().getGroupController();
                // If no known contact matches the name, the loop below asks each XMSA account in
                // turn to get or create one and stops at the first non-null result.
                Contact contactToOpen = c.getContactByName(chatName);
                if (contactToOpen == null) {
                    for (IMAccount account : control.getAccountControl().getAccounts()) {
                        // Matches the type names case-insensitively, so only XMSA accounts are
                        // candidates.
                        if (account.getType().name().equalsIgnoreCase(IMAccount.IMType.XMSA.name())) {
                            contactToOpen = c.getOrCreateContact(chatName, account, true);
                            if (contactToOpen != null) {
                                break;
                            }
                        }
                    }
                }

                if (contactToOpen != null) {
                    // Checked before opening, because opening changes the current chat; when the
                    // target already was the current chat, openChatWindow runs a second time.
                    boolean notifySelection = contactToOpen.equals(current);
                    cc.openChatWindow(contactToOpen);
                    if (notifySelection) {
                        cc.openChatWindow(contactToOpen);
                    }
                }
            }  else {
                //Bring back the current chat
                if (current != null) {
                    cc.openChatWindow(current);
                }
            }

            // Tab 1 is selected even when no contact could be resolved.
            pendingTab = 1;
        } else {
            pendingTab = 0;
        }
    }

    /**
     * Runs only when the UI control holds no IM account and the user has not signed out. Any
     * FBCONNECT account in the list, before or after a FACEBOOK one, cancels the conversion;
     * otherwise the last FACEBOOK account found is stored and the promo mode is set, which also
     * posts the connect dialog.
     */
    private void convertFacebookAccount() {
        MainHelper mainHelper = control.getUiControl();
        if (mainHelper.getImAccount() == null && !mainHelper.isSignedOut()) {
            IMAccount accToConvert = null;
            for (IMAccount account : control.getAccountControl().getAccounts()) {
                if (account.getType() == IMType.FACEBOOK) {
                    accToConvert = account;
                } else if (account.getType() == IMType.FBCONNECT) {
                    // an existing FBCONNECT account means there is nothing to convert
                    accToConvert = null;
                    break;
                }
            }
            if (accToConvert != null) {
                control.getUiControl().setImAccount(accToConvert);
                setFbConnectMode(FBConnectDialog.Mode.PROMO);
            }
        }
    }

    /**
     * A ControlStateException is only logged, so the calling dialog is still created.
     */
    private void markDialogShowing() {
        try {
            control.getUiControl().setDialogShowing(true);
        } catch (ControlStateException cse) {
            Log.w(TAG, "We're out of Control!", cse);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The TAB_ID extra sets the pending tab first; the branches below may override it.
        pendingTab = intent.getIntExtra("com.ralnerex.android.ui.MainActivity.TAB_ID", -1);
        // The data string must split on ':' into exactly three parts,
        // imType:accountName:inviteeName. For example, "XMSA:me:bob" looks up account "me" of type
        // "XMSA" and opens a chat with "bob". A name that contains a colon gives more parts, and
        // the intent is then ignored.
        if ("com.ralnerex.android.intent.action.OPEN_CHAT".equals(intent.getAction())) {
            String uri = intent.getDataString();
            if (uri != null && uri.length() > 0) {
                String[] parts = uri.split(":");
                if (parts.length == 3) {
                    String imType = parts[0];
                    String accountName = parts[1];
                    String inviteeName = parts[2];
                    if (imType != null && accountName != null && inviteeName != null) {
                        IMAccount account = control.getAccountControl().getAccountByName(imType, accountName);
                        if (account != null) {
                            GroupController gc = control.getContactControl().getGroupController();
                            Contact contact = gc.getContactByAccount(inviteeName, account);
                            control.getConversationControl().openChatWindow(contact);
                            pendingTab = 1;
                        }
                    }
                }
            }
        } else if ("com.ralnerex.android.intent.OPEN_QUICKSEARCH".equals(intent.getAction())) {
            onSearchRequested();
        } else if ("com.ralnerex.android.intent.action.NOTIFICATION_CLICK".equals(intent.getAction())) {
            handleNotificationIntent(intent);
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            pendingTab = 1;
            control.getConversationControl().openChatWindow(null);
            control.setPendingNotice(intent.getExtras().getString(Intent.EXTRA_TEXT));
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getDataString() != null
                && intent.getDataString().startsWith("ralnerex://market")) {
            // Any VIEW link starting with the market scheme opens the market page for the ad
            // control's product id.
            control.getAdControl().getMarketControl().openMarket(this, control.getAdControl().getMarketControl().getProductId());
        } else {
            // Every other intent is offered to the search handler, which acts only on
            // ACTION_SEARCH.
            handleSearchIntent(intent);
        }
        // Because setIntent is not called, getIntent still returns the launch intent after this
        // runs.
        super.onNewIntent(intent);
    }

    @Override
    public void onChatEvent(ChatEvent event) {
        // Events that arrive when no AppControl instance exists are ignored.
        if (AppControl.isInstanceCreated()) {
            final ChatController chatController = control.getConversationControl();
            // Only these five event types can change the badge count; other chat events are not
            // handled here.
            if (event.getType() == ChatEvent.Type.CHATLIST_UPDATED || event.getType() == ChatEvent.Type.CHAT_UNREAD_COUNT_UPDATED || event.getType() == ChatEvent.Type.MESSAGE_ARRIVED || event.getType() == ChatEvent.Type.BUZZ_ARRIVED || event.getType() == ChatEvent.Type.TYPING_RECEIVED) {
                final int chatCount = chatController.getChatCount();
                runOnUiThread(new SetChatCountRunnable(this, chatCount));
            }
        }
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        // The logout progress dialog is closed here; dismissDialog throws IllegalArgumentException
        // if that id was never shown, which is treated as nothing to close.
        if (event.getType().equals(AccountEvent.Type.EA_LOGOUT_COMPLETED)) {
            try {
                dismissDialog(LOGOUT_PROGRESS_DIALOG);
            } catch (IllegalArgumentException ex) {
                // dialog was not shown
            }
        }
    }

    /**
     * Stores the text before posting, so the error dialog reads it when it is built or prepared on
     * the UI thread.
     */
    public void setErrorMessage(CharSequence msg) {
        errorMessage = msg;
        runOnUiThread(new ShowErrorDialogRunnable(this));
    }

    public void setShutdownMessage(String msg) {
        shutdownMessage = msg;
        runOnUiThread(new ShowShutdownDialogRunnable(this));
    }

    /**
     * The mode is held by the UI control until onPrepareDialog applies it to the connect dialog
     * and clears it.
     */
    public void setFbConnectMode(FBConnectDialog.Mode mode) {
        control.getUiControl().setMode(mode);
        runOnUiThread(new ShowFbConnectDialogRunnable(this));
    }

    /**
     * Forwards the launch action and extras, then finishes, so Back does not return to this tab
     * screen.
     */
    public void startStartupActivity(String action, Bundle extras) {
        Intent intent = new Intent(this, StartupActivity.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    public void setTabWidgetVisible(boolean visible) {
        getTabWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void resetDialog() {
        runOnUiThread(new ResetDialogRunnable(this));
    }

    public void resetAllDialogs() {
        runOnUiThread(new ResetAllDialogsRunnable(this));
    }

    public void showLogoutDialog() {
        runOnUiThread(new ShowLogoutDialogRunnable(this));
    }

    public void hideProgressAnimation() {
        runOnUiThread(new HideProgressAnimationRunnable(this));
    }

    public void hideLoadingView() {
        runOnUiThread(new HideLoadingViewRunnable(this));
    }

    public void showProgressAnimation() {
        runOnUiThread(new ShowProgressAnimationRunnable(this));
    }

    public void dismissDialogSafely() {
        runOnUiThread(new DismissDialogSafelyRunnable(this));
    }

    public void dismissDialogAndRefresh() {
        runOnUiThread(new DismissDialogAndRefreshRunnable(this));
    }

    /**
     * The disconnect progress dialog may not be showing; any exception from dismissing it is
     * ignored before the logout progress dialog is shown.
     */
    public void showLogoutProgress() {
        try {
            dismissDialog(PROGRESS_DIALOG);
        } catch (Exception ex) {
            // ignore
        }
        showDialog(LOGOUT_PROGRESS_DIALOG);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // The search key is consumed only on the contacts tab. On other tabs it returns false
        // without calling super, so the key is not dispatched further.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            TabHost host = getTabHost();
            boolean firstTab = host.getCurrentTab() == 0;
            if (firstTab) {
                onSearchRequested();
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are handled entirely by the UI control; super is not called.
        control.getUiControl().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (control == null) {
            // The controller is created from the application context, so it does not hold this
            // activity's context.
            control = AppControl.create(getApplicationContext());
        }
        control.getAdControl().initSdks(getApplicationContext());

        finishing = false;
        final Intent intent = getIntent();
        final String intentAction = intent.getAction();
        // Shared text is handled before registration, so the pending notice is stored even if this
        // activity then finishes or hands off to startup.
        if (Intent.ACTION_SEND.equals(intentAction) && "text/plain".equals(intent.getType())) {
            pendingTab = 1;
            control.setPendingNotice(intent.getExtras().getString(Intent.EXTRA_TEXT));
        }
        // A refused registration marks the activity as finishing; the lifecycle methods then skip
        // controller work.
        if (!control.registerActivity(this)) {
            finishing = true;
            finish();
        } else if (control.getAccountControl().getCurrentAccountInfo() == null && !control.isRestoredSession()) {
            startStartupActivity(intentAction, intent.getExtras());
        } else {
            setContentView(R.layout.tabs);
            if (control.getAppInfo().isLandscapeOnly()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // Any rotation other than ROTATION_0 is treated as landscape, and the window is made
            // fullscreen.
            final boolean isPortraitMode = getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0;
            if (!isPortraitMode) {
                getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            TabHost appTabHost = this.getTabHost();
            appTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
            final TabHost.TabSpec tabSpecBuddies = appTabHost.newTabSpec("tab_buddies");
            TabHelper.setTabIconResource(tabSpecBuddies, this, R.string.label_tab_buddies2, R.drawable.icon_tab_contacts);
            final Intent startIntentContacts;
            startIntentContacts = new Intent(this, ContactListActivity.class);
            tabSpecBuddies.setContent(startIntentContacts);
            final TabHost.TabSpec tabSpecChat = appTabHost.newTabSpec("tab_chats");
            chatTabIcon = new NotificationBadgeDrawable(this);
            TabHelper.setTabIconDrawable(tabSpecChat, this, R.string.label_tab_messages2, chatTabIcon);
            final Intent startIntentChat;
            startIntentChat = new Intent(this, ChatActivityGroup.class);
            tabSpecChat.setContent(startIntentChat);
            final TabHost.TabSpec tabSpecAccounts = appTabHost.newTabSpec("tab_accounts");
            TabHelper.setTabIconResource(tabSpecAccounts, this, R.string.label_tab_accounts2, R.drawable.icon_tab_accounts);
            final Intent startIntentAccounts;
            startIntentAccounts = new Intent(this, AccountListActivity.class);
            tabSpecAccounts.setContent(startIntentAccounts);
            // The order of addTab fixes the indices that pendingTab, the key handlers and the
            // click listeners use: 0 contacts, 1 chats, 2 accounts.
            appTabHost.addTab(tabSpecBuddies);
            appTabHost.addTab(tabSpecChat);
            appTabHost.addTab(tabSpecAccounts);
            appTabHost.setOnTabChangedListener(tabChangeListener);

            final ShowContactsTabClickListener contactsTabListener = new ShowContactsTabClickListener(this);
            final ToggleTabClickListener chatsTabListener = new ToggleTabClickListener(this);
            // Custom click handlers are attached to the first two tab indicators only; the
            // accounts tab keeps the default behaviour.
            TabHelper.setTabClickListener(appTabHost.getTabWidget(), 0, contactsTabListener);
            TabHelper.setTabClickListener(appTabHost.getTabWidget(), 1, chatsTabListener);

            // handle a search intent the activity was started with
            handleSearchIntent(intent);

            control.getEventControl().setActive(true);
            control.getNotificationControl().tryShowFor(this);

            if (savedInstanceState != null) {
                // True when the startup progress view was visible at save time, so the progress
                // animation is shown again.
                final boolean savedRbs = savedInstanceState.getBoolean(SAVED_RBS);
                if (savedRbs) {
                    showProgressAnimation();
                }
                errorMessage = savedInstanceState.getCharSequence(SAVED_ERROR_MSG);
                shutdownMessage = savedInstanceState.getString(SAVED_SHUTDOWN_MSG);
                final int savedDialog = savedInstanceState.getInt(SAVED_SHOWING_DIALOG);
                if (savedDialog != 0) {
                    // The connect dialog is rebuilt and restored before showDialog, so
                    // onCreateDialog reuses this instance and its saved state instead of creating
                    // an empty one.
                    if (savedDialog == FB_CONNECT_DIALOG) {
                        fbConnectDialog = new FBConnectDialog(this);
                        fbConnectDialog.onRestoreInstanceState(savedInstanceState);
                    }
                    showDialog(savedDialog);
                }
            }

            // The UI control gets its activity reference before the conversion below, which may
            // call back into this activity to set the dialog mode.
            control.getUiControl().setActivity(this);
            //convert accounts if needed
            convertFacebookAccount();

            // open chat thread from notification click
            if ("com.ralnerex.android.intent.action.NOTIFICATION_CLICK".equals(intentAction)) {
                handleNotificationIntent(intent);
            }
            // a ralnerex://market link that starts the hub opens the market page, as on a running hub
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                // Reuses the new-intent routing, which also resets pendingTab to the TAB_ID extra
                // or -1; a VIEW intent that is not a market link falls through to the search
                // handler.
                onNewIntent(intent);
            }

            // Only beta builds check the fixed version location for an update; the launch action
            // is cleared after this, so the intent is not handled again.
            if (BetaUpdateNotifier.isBetaBuild(getApplicationContext())) {
                BetaUpdateNotifier betaUpdateNotifier = new BetaUpdateNotifier(getApplicationContext(), "http://beta.parlor.example/android/im/im.apk.version",  "http://beta.parlor.example/android/im/im.apk", R.drawable.icon, "Update available! Tap here to Download!");
                betaUpdateNotifier.checkForUpdate();
            }

            // reset the intent action
            intent.setAction(null);

        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        if (id == ERROR_DIALOG) {
            // Built once with the message current at that time; onPrepareDialog replaces the
            // message on later showings.
            errorDialog = new AlertDialog.Builder(this).setTitle(R.string.label_title_error).setMessage(errorMessage == null ? "" : errorMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new ClearErrorDialogListener(this)).create();
            dialog = errorDialog;
        } else if (id == PROGRESS_DIALOG) {
            // The dialog-showing flag is set before the disconnect dialog is built; Back is
            // handled by its key listener, and Cancel disconnects.
            markDialogShowing();
            progressDialog = new ProgressDialog(this);
            progressDialog.setOnKeyListener(new CloseOnBackKeyListener(this));
            progressDialog.setTitle(R.string.title_dialog_account_disconnecting);
            ((ProgressDialog) progressDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) progressDialog).setMessage(getResources().getString(R.string.message_dialog_account_disconnecting));
            ((ProgressDialog) progressDialog).setButton(getText(android.R.string.cancel), new DisconnectClickListener(this));
            dialog = progressDialog;
        } else if (id == LOGOUT_DIALOG) {
            // The logout dialog's Cancel button disconnects and clears, and Back goes through its
            // own listener.
            logoutDialog = new ProgressDialog(this);
            logoutDialog.setOnKeyListener(new CancelOnBackKeyListener(this));
            logoutDialog.setTitle(R.string.title_dialog_logout);
            ((ProgressDialog) logoutDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) logoutDialog).setMessage(getResources().getString(R.string.message_dialog_logout));
            ((ProgressDialog) logoutDialog).setButton(getText(android.R.string.cancel), new DisconnectAndClearListener(this));
            dialog = logoutDialog;
        } else if (id == LOGOUT_PROGRESS_DIALOG) {
            markDialogShowing();
            // Cannot be cancelled by the user; onAccountEvent dismisses it when logout completes.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setTitle(R.string.title_dialog_logging_out);
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.message_dialog_logging_out));
            ((ProgressDialog) dialog).setCancelable(false);
        } else if (id == SHUTDOWN_DIALOG) {
            shutdownDialog = new AlertDialog.Builder(this).setTitle(R.string.label_title_session_expired).setMessage(shutdownMessage == null ? "" : shutdownMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new ClearShutdownDialogListener(this)).create();
            dialog = shutdownDialog;
        } else if (id == CONFIRMATION_DIALOG) {
            markDialogShowing();
            // Not cancelable, so Back only acts through the key listener, and the user must choose
            // between reconnecting and exiting.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.label_title_confirmation).setMessage(R.string.message_data_lost).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.button_try_reconnecting, new ConnectionRetryClickListener(this)).setNegativeButton(R.string.button_exit_now, new DisconnectQuitClickListener(this)).create();
            dialog.setOnKeyListener(new DismissOnBackKeyListener(this));
        } else if (id == FB_CONNECT_DIALOG) {

            // Reuses the instance that onCreate restored from saved state, if there is one.
            if (fbConnectDialog == null) {
                fbConnectDialog = new FBConnectDialog(this);
            }
            fbConnectDialog.setOnDismissListener(new DialogDismissListener(this));
            dialog = fbConnectDialog;
        } else if (id == DIALOG_BETA_UPDATE_AVAILABLE) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("New beta version available")
                    .setMessage("Download the new version and be the first to test " +
                            "the latest improvements of Parlor Messenger.\n\nPlease let us know if you " +
                            "encounter any issues. All your feedback is very welcome at android@parlor.example!")
                    .setPositiveButton("Download", new BetaDownloadClickListener(this))
                    .setCancelable(true)
                    .create();
        } else if (id == DIALOG_REMOVEADS_FREETOPRO) {
            final RemoveAdsDialogClickListener removeAdsDialogListener = new RemoveAdsDialogClickListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                        .setTitle(R.string.label_removeads_dialog_title)
                                        .setMessage(R.string.label_removeads_convert_promo)
                                        .setPositiveButton(R.string.label_goto_market, removeAdsDialogListener)
                                        .setNegativeButton(R.string.label_keep_ads, removeAdsDialogListener);
            try {
                final ActionChecker buyProController = control.getNotificationControl().getRemoveAdsPrompt();
                // The neutral button is added only when the prompt says so, but recordShown is
                // called each time this dialog is built. Managed dialogs are built only the first
                // time their id is shown.
                if (buyProController.shouldShow()) {
                    builder.setNeutralButton(R.string.label_admob, removeAdsDialogListener);
                }

                buyProController.recordShown();
            } catch (ControlStateException cse) {
                Log.w(TAG, "We're out of Control!", cse);
            }

            dialog = builder.create();
            dialog.setOnCancelListener(new RemoveAdsDialogCancelListener(this));
        } else {

            try {
                // Dialogs this class does not know come from the factory; if it returns null or
                // throws ControlStateException, super's result is used.
                dialog = control.getUiControl().getDialogFactory().createDialog(id, this);
                if (dialog != null) {
                    return dialog;
                }
            } catch (ControlStateException cse) {
                Log.w(TAG, "We're out of Control!", cse);
            }
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when registration failed, since nothing was registered or built.
        if (!finishing) {
            final TabHost host = getTabHost();
            if (host != null) {
                host.removeAllViews();
                host.clearAllTabs();
            }
            if (control != null) {
                try {
                    // The event control is deactivated, the notification control is told the
                    // activity paused, and the UI control drops its reference to this activity.
                    final NotificationControl notificationControl = control.getEventControl();
                    if (notificationControl != null) {
                        notificationControl.setActive(false);
                    }
                    control.getNotificationControl().onActivityPaused(this);
                    MainHelper mainHelper = control.getUiControl();
                    if (mainHelper != null) {
                        mainHelper.setActivity(null);
                    }
                } finally {
                    // Unregistration runs in finally, so it happens even if one of the steps above
                    // throws.
                    control.unregisterActivity(this);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;
        TabHost host = getTabHost();
        // On the contacts tab, a digit, letter or @ key starts a search pre-filled with that key's
        // lower-case label; for example, KEYCODE_B starts the search with "b".
        if (host.getCurrentTab() == 0 && (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 || keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_AT)) {
            startSearch(String.valueOf(KeyCharacterMap.load(KeyCharacterMap.ALPHA).getDisplayLabel(keyCode)).toLowerCase(), false, null, false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads are paused even when the activity is finishing; the steps below run only when it is
        // not.
        control.getAdControl().pauseAds();
        if (!finishing) {
            try {
                control.getConversationControl().removeChatListener(this);
                control.getAccountControl().removeAccountListener(this);
                /*
                Safely removing callback for facebook.
                 */
                FacebookConnectDialog callback = control.getUiControl().getCallback();
                // The connect callback's dialog is dismissed while paused; an
                // IllegalStateException from removing the listeners or dismissing is swallowed,
                // and setAppActive(false) still runs.
                if (callback != null) {
                    callback.dismissDialog();
                }
            } catch (IllegalStateException e) {
                // ignored
            }

            control.setAppActive(false);
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // The alerts are created only once, so the latest message is written into them each time
        // they are shown.
        if (id == ERROR_DIALOG && errorMessage != null) {
            errorDialog.setMessage(errorMessage);
        } else if (id == SHUTDOWN_DIALOG && shutdownMessage != null) {
            shutdownDialog.setMessage(shutdownMessage);
        } else if (id == FB_CONNECT_DIALOG) {
            // A pending mode is applied once and then cleared; later showings keep the dialog's
            // current mode until setFbConnectMode sets a new one.
            final FBConnectDialog.Mode mode = control.getUiControl().getMode();
            if (mode != null) {
                fbConnectDialog.setMode(mode);
                control.getUiControl().setMode(null);
            }
        }
        if (MY_INFO_DIALOG == id) {
            ((MyInfoDialog) dialog).initViews();
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        // Ads are resumed even when finishing; the steps below run only when the activity was
        // accepted.
        control.getAdControl().resumeAds();
        super.onResume();
        setTabWidgetVisible(true);
        if (!finishing) {
            control.setAppActive(true);
            if (pendingTab != -1) {
                // The pending tab is applied once; -1 marks it as used.
                getTabHost().setCurrentTab(pendingTab);
                pendingTab = -1;
            }
            // The loading view is hidden only when login has finished, it is still visible, and
            // this is not a login started from a logout.
            if (control.isLoginCompleted() && findViewById(R.id.startup_progress).getVisibility() == View.VISIBLE
                    && !control.isLoggingInFromLogout()) {
                hideLoadingView();
            }
            // After a completed logout the dialogs are reset; otherwise the connect callback is
            // attached again, and a login from logout that is already logged in shows the logout
            // dialog.
            if (control.isLogoutCompleted()) {
                resetDialog();
            } else {
                /*
                Adding lifecycle callback for facebook.
                 */
                FacebookConnectDialog callback = control.getUiControl().getCallback();
                if (callback != null) {
                    callback.attachActivity(this);
                }
                if (control.isLoggingInFromLogout() && control.isLoggedIn()) {
                    showDialog(LOGOUT_DIALOG);
                }
            }
            // The listeners are added here and removed in onPause, so events reach this activity
            // only while it is resumed; the task refreshes the badge for events missed while
            // paused.
            control.getAccountControl().addAccountListener(this);
            control.getConversationControl().addChatListener(this);
            new ChatsCountUpdateTask(this).execute(null, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the startup progress view is showing, so onCreate can restart the
        // animation.
        final boolean rbsVisible = findViewById(R.id.startup_progress).getVisibility() == View.VISIBLE;
        outState.putBoolean(SAVED_RBS, rbsVisible);
        outState.putCharSequence(SAVED_ERROR_MSG, errorMessage);
        outState.putString(SAVED_SHUTDOWN_MSG, shutdownMessage);
        // SAVED_SHOWING_DIALOG is written only when the connect dialog is showing; otherwise it is
        // absent and is read back as 0.
        if (fbConnectDialog != null && fbConnectDialog.isShowing()) {
            outState.putAll(fbConnectDialog.onSaveInstanceState());
            outState.putInt(SAVED_SHOWING_DIALOG, FB_CONNECT_DIALOG);
        }
    }

    @Override
    public boolean onSearchRequested() {
        boolean handled = false;
        TabHost host = getTabHost();
        boolean firstTab = host.getCurrentTab() == 0;
        // Search opens only from the contacts tab; other tabs return false.
        if (firstTab) {
            handled = super.onSearchRequested();
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is started here and ended in onStop, both only for an accepted
        // activity.
        if (!finishing) {
            // launch flurry session
            FlurryLogger.getInstance().startSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!finishing) {
            FlurryLogger.getInstance();
            FlurryLogger.getInstance().endSession(this);
        }
    }

}
