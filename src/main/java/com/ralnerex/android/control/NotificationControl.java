/*
 * Turns chat, account, push and app-state events into a single status-bar notification, and reads
 * alert settings from the default shared preferences. Incoming items are collected in the pending
 * sets, so repeated events update one combined notification, with counts and summary text, instead
 * of stacking new ones. dispatchActiveNotification builds the notification from those sets plus
 * the triggering event, then applies vibration, sound, ticker text and lights. When the app
 * becomes visible, or the unread count falls to zero, resetNotifications empties the sets and
 * shows the plain persistent notification again. After cancelAllNotifications the context is null,
 * and every context-guarded path then does nothing.
 */
package com.ralnerex.android.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.android.ui2.AccountUtils;
import com.ralnerex.android.ui2.XmsaAccountCheck;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.BaseEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NotificationControl implements
    SharedPreferences.OnSharedPreferenceChangeListener,
    C2DMPushListener,
    AccountListener,
    ChatListener,
    ControlListener
{
    private static final String tag = NotificationControl.class.getSimpleName();

    /**
     * Preference key holding the time, in milliseconds, of the newest chat line that produced a
     * sounding notification, so lines that were already announced stay silent after a restart.
     */
    private static final String SAVED_SESSION_INFO_LAST_NOTIFIED_CHAT_EVENT =
        "SAVED_SESSION_INFO_LAST_NOTIFIED_CHAT_EVENT";

    protected XmsaAccountCheck prefChecker = new XmsaAccountCheck();

    private Context context;

    private final NotificationManager     notificationManager;

    private final ChatController     chatState;
    private final AccountController sessionInfo;
    private final AppControl control;

    /**
     * Base intent that opens MainActivity; each notification copies it before adding extras, so
     * this shared instance is never changed.
     */
    private Intent clickIntent;

    /**
     * ARGB colour for the notification light; 0 means no lights are applied.
     */
    private int ledColor = 0;
    /**
     * Set through setActive; account-disconnect and app-error notifications are only raised while
     * this is true.
     */
    private boolean active;
    private long lastNotifiedTime;
    /**
     * Empty string means no sound; null is replaced by the default notification ringtone the first
     * time a sound is needed.
     */
    private String soundUri;
    private int vibrationLength;
    private int vibrateMode; // 0 = never, 1 = unless silent, 2 = only in vibrate mode.

    private Notification activeNotification;
    private final Notification persistentNotification;

    private final AudioManager audioManager;

    /**
     * Keys collected since the last reset; their sizes supply the counts in the notification text,
     * and being sets, a repeated key is counted once.
     */
    private final Set<String> pendingChatNames = new HashSet<String>();
    private final Set<String> pendingXmsUsers = new HashSet<String>();
    private final Set<String> pendingDisconnectedAccounts = new HashSet<String>();
    private final Set<String> pendingErrors = new HashSet<String>();
    /**
     * Whole push maps are stored, so a second push whose map is equal to one already held is
     * recognised as a duplicate and ignored.
     */
    private final Set<Map<C2DMPushControl.C2DMPushMessageParamsXMS, String>> pendingXmsMessages =
        new HashSet<Map<C2DMPushControl.C2DMPushMessageParamsXMS, String>>();
    /**
     * Chat session of the most recent event, remembered only while exactly one chat is open, so
     * events that carry no session can still be labelled.
     */
    private ChatSession lastChatAccount;

    public NotificationControl(Context context)
    {
        this(context, AppControl.getInstance(), (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE),
            AppControl.getInstance().getConversationControl(), AppControl.getInstance().getAccountControl());
    }

    /* package */ NotificationControl(Context context,
                                      AppControl control,
                                      NotificationManager notificationManager,
                                      ChatController chatController,
                                      AccountController accountController) {
        this.context                    = context;
        this.notificationManager        = notificationManager;
        this.chatState                  = chatController;
        this.sessionInfo                = accountController;
        this.audioManager               = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastNotifiedTime = preferences.getLong(SAVED_SESSION_INFO_LAST_NOTIFIED_CHAT_EVENT, 0);

        preferences.registerOnSharedPreferenceChangeListener(this);
        // Loads every alert setting once at construction; a null key is fine because the handler
        // re-reads all keys whatever the key.
        onSharedPreferenceChanged(preferences, null);

        // Shown whenever nothing is pending; it is ongoing and not clearable, so the user cannot
        // swipe it away.
        persistentNotification = new Notification(R.drawable.ic_stat_online_active,
                            context.getResources().getString(R.string.stop_title), System.currentTimeMillis());
        clickIntent = new Intent(this.context, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a notification and not from an
        // existing activity.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.setAction("com.ralnerex.android.intent.action.NOTIFICATION_CLICK");
        // CANCEL_CURRENT drops any earlier PendingIntent with the same request code and intent, so
        // this one is created fresh.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        persistentNotification.setLatestEventInfo(this.context, this.context.getString(R.string.stop_title), "", contentIntent);
        persistentNotification.defaults = 0;
        persistentNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        this.control = control;
    }

    /**
     * Prefers the contact's display name; falls back to the session name when there is no contact
     * or the name is null or empty.
     */
    private static String accountLabel(ChatSession ca) {
        if (ca.getContact() != null && ca.getContact().getName() != null && !"".equals(ca.getContact().getName())) {
            return ca.getContact().getName();
        }else {
            return ca.getName();
        }
    }


    //------------------------------------------------------------------
    // Alert styles
    //------------------------------------------------------------------

    private void applyAlertStyle(byte style, Notification notification)
    {
        // Style 10 adds vibration and style 30 adds lights; any other value leaves the
        // notification unchanged.
        switch (style)
        {
        case 10:
            // Pattern {0, vibrationLength} starts at once and vibrates for vibrationLength ms,
            // e.g. 250 ms with the default setting.
            notification.vibrate =  new long[] {0, vibrationLength};
            break;
        case 30:
            // Flags are assigned rather than OR-ed in, so after this the notification carries only
            // NO_CLEAR and SHOW_LIGHTS.
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = ledColor;
            notification.ledOnMS = 600;
            notification.ledOffMS = 400;
            break;
        default:
            break;
        }
    }

    //------------------------------------------------------------------
    // Notifications
    //------------------------------------------------------------------

    private void postNotification(int notificationId, Notification notification) {


        // report notifications posted without a content view or content intent
        if (notification != null && (notification.contentView == null || notification.contentIntent == null))
        {
            // Any failure while building or sending the diagnostic event is swallowed, so the
            // notification below is still posted.
            try
            {
                Map<String, String> flurryParams = new TreeMap<String, String>();
                StringWriter str = new StringWriter();
                PrintWriter pw = new PrintWriter(str);
                new RuntimeException().printStackTrace(pw);
                flurryParams.put("error.NotificationControl.contentView_required_stacktrace", str.toString());
                flurryParams.put("error.NotificationControl.notificationId", "" + 1);
                flurryParams.put("error.NotificationControl.notification", "" + notification);
                FlurryLogger.getInstance();
                FlurryLogger.logEvent(FlurryLogger.EventType.ERROR_LOGGED, flurryParams);
            }
            catch (Exception e)
            {
            }
        }

        // Every notification here is posted under id 1, so each post replaces whatever this class
        // showed before, the persistent notification included.
        notificationManager.notify(1, notification);
    }

    /**
     * Builds and posts the combined notification; title and msg are defaults that the branches
     * below may override from the pending sets, and skipSound suppresses vibration, sound and
     * ticker text but not lights.
     */
    private void dispatchActiveNotification(String title, String msg, String scrollingText, BaseEvent event, boolean skipSound) {

        if(this.context != null) {
            int icon = R.drawable.ic_stat_app_icon;
            // A new Notification is built on every call, so no field from an earlier alert carries
            // over.
            this.activeNotification = new Notification(icon, this.context.getResources().getString(R.string.stop_title), System.currentTimeMillis());
            this.activeNotification.defaults = 0;
            this.activeNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

            Intent mainIntent = new Intent(this.clickIntent);
            // A summary replaces the event's own text when at least two of the three categories
            // are pending: e.g. 5 unread chat messages and 2 disconnected accounts give the lines
            // "5 …received" and "2 …disconnect".
            if(!this.pendingChatNames.isEmpty() && !this.pendingDisconnectedAccounts.isEmpty() || !this.pendingChatNames.isEmpty() && !this.pendingErrors.isEmpty() || !this.pendingDisconnectedAccounts.isEmpty() && !this.pendingErrors.isEmpty()) {

                title = this.context.getString(R.string.stop_title);
                StringBuffer summary = new StringBuffer();
                if(!this.pendingChatNames.isEmpty()) {
                    // The message count is the controller's current unread total, not the number
                    // of pending chat names.
                    summary.append(this.chatState.getUnreadCount()).append(" ").append(this.context.getString(R.string.stop_msgs_received)).append("\n");
                }

                if(!this.pendingDisconnectedAccounts.isEmpty()) {
                    summary.append(this.pendingDisconnectedAccounts.size()).append(" ").append(this.context.getString(R.string.stop_friends_disconnect)).append("\n");
                }

                if(!this.pendingErrors.isEmpty()) {
                    summary.append(this.pendingErrors.size()).append(" ").append(this.context.getString(R.string.stop_errors)).append("\n");
                }

                msg = summary.toString();
            } else if(event instanceof ChatEvent) {
                ChatEvent chatEvent = (ChatEvent)event;

                mainIntent.putExtra("com.ralnerex.android.control.NotificationControl.NOTIFICATION_TYPE", 1);
                // The chat name is added only when exactly one chat is pending and open, so a tap
                // can open that chat directly; otherwise the activity opens without it.
                if(this.pendingChatNames.size() == 1 && this.chatState.getChatCount() == 1) {
                    mainIntent.putExtra("com.ralnerex.android.control.NotificationControl.CHAT_NAME", this.pendingChatNames.iterator().next());
                }

                Integer n = null;
                if(chatEvent != null) {
                    if(ChatEvent.Type.BUZZ_ARRIVED == chatEvent.getData()) {
                        n = Integer.valueOf(R.drawable.buzz_att);
                    } else if(ChatEvent.Type.MESSAGE_ARRIVED == chatEvent.getData()) {
                        n = Integer.valueOf(R.drawable.chat_att);
                    }
                }

            } else if(event instanceof C2DMPushEvent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                if(C2DMPushControl.C2DMPushEventType.XMS_MSG_RECEIVED == event.getData()) {
                    // Without an XMSA account in preferences the method returns here and posts
                    // nothing, even though the XMS message is already counted in the pending sets.
                    if(!this.prefChecker.hasXmsaAccount(sharedPreferences)) {
                        return;
                    }

                    mainIntent.putExtra("com.ralnerex.android.control.NotificationControl.NOTIFICATION_TYPE", 1);
                    int xmsMessageCount = this.pendingXmsMessages.size();
                    int xmsUserCount = this.pendingXmsUsers.size();
                    // E.g. 3 pending messages from 2 users give the multi-chat title and "3
                    // …received"; 3 from one user keep the sender's name as title and add the chat
                    // name extra.
                    if(xmsMessageCount > 1) {
                        if(xmsUserCount > 1) {
                            title = this.context.getResources().getString(R.string.stop_title_multi_chat);
                        }

                        msg = xmsMessageCount + " " + this.context.getResources().getString(R.string.stop_msgs_received);
                    }

                    if(xmsUserCount == 1) {
                        mainIntent.putExtra("com.ralnerex.android.control.NotificationControl.CHAT_NAME", this.pendingXmsUsers.iterator().next());
                    }

                    Integer n = Integer.valueOf(R.drawable.chat_att);
                }
            }

            // UPDATE_CURRENT keeps the same PendingIntent but replaces its extras, so the latest
            // chat name and type are what a tap delivers.
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(title == null) {
                this.activeNotification.setLatestEventInfo(this.context, this.context.getString(R.string.stop_title), msg, contentIntent);
            } else {
                this.activeNotification.setLatestEventInfo(this.context, title, msg, contentIntent);
            }

            // Vibration follows vibrateMode: mode 1 fires unless the ringer is silent, mode 2 only
            // when it is on vibrate, and mode 0 never.
            if(!skipSound) {
                // Mode 1 vibrates unless the ringer is silent, and mode 2 vibrates only when the
                // ringer is on vibrate, matching the vibrateMode field comment.
                if(this.vibrateMode == 1 && this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT || this.vibrateMode == 2 && this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    this.applyAlertStyle((byte)10, this.activeNotification);
                }

                // Sound plays only in normal ringer mode and when the setting is not the empty
                // string.
                if(!"".equals(this.soundUri) && this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if(this.soundUri == null) {
                        // The default ringtone URI is stored back into the field, so later calls
                        // reuse it.
                        this.soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                    }

                    this.activeNotification.sound = Uri.parse(this.soundUri);
                }

                // Ticker text is capped at 85 characters: a 100-character text becomes its first
                // 82 characters followed by "...", since the trailing substring starts at the end
                // and is empty.
                if(scrollingText != null && scrollingText.length() > 0) {
                    String tickerText = scrollingText;
                    int TICKER_TEXT_MAX_LENGTH = 85;
                    if(scrollingText.length() > TICKER_TEXT_MAX_LENGTH && scrollingText != null && scrollingText.length() >= TICKER_TEXT_MAX_LENGTH) {
                        int ELLIPSIS_LENGTH = 3;
                        tickerText = scrollingText.substring(0, TICKER_TEXT_MAX_LENGTH - ELLIPSIS_LENGTH) + "..." + scrollingText.substring(scrollingText.length() + 0);
                    }

                    this.activeNotification.tickerText = tickerText;
                }
            }

            // Lights are added even when skipSound is true, as long as a non-zero colour is set.
            if(this.ledColor != 0) {
                this.applyAlertStyle((byte) 30, this.activeNotification);
            }

            this.postNotification(1, this.activeNotification);
        }

    }

    /**
     * Synchronized so that the pending-set check, the insert and the dispatch happen as one step
     * when push events arrive on several threads.
     */
    private synchronized void handleXmsChat(C2DMPushEvent event)
    {
        // Handled only when the XMS app is not installed and the connection is not CONNECTED;
        // otherwise the message is left to the app or to the live session.
        if (!control.isXmsInstalled() && ConnectionState.CONNECTED != control.getConnectionStatus())
        {
            Map<C2DMPushControl.C2DMPushMessageParamsXMS, String> pushmap = (Map<C2DMPushControl.C2DMPushMessageParamsXMS, String>) event.getExtra();
            String title = pushmap.get(C2DMPushControl.C2DMPushMessageParamsXMS.E_NAME);
            String msg = pushmap.get(C2DMPushControl.C2DMPushMessageParamsXMS.E_MESSAGE);
            String scrollingText = title  + ": " + msg;

            // Map equality compares contents, so a push repeated with identical parameters adds
            // nothing and triggers no second alert.
            if (!pendingXmsMessages.contains(pushmap))
            {
                pendingXmsMessages.add(pushmap);
                pendingXmsUsers.add(pushmap.get(C2DMPushControl.C2DMPushMessageParamsXMS.E_USER).toString());

                String logTag = tag;
                String logMsg = "handleXMSChatNotification :: " + event;
                // dispatch consolidated XMS notification
                dispatchActiveNotification(title, msg, scrollingText, event, false);
            }
        }
    }

    /**
     * Clears all pending state and, when the signed-in account is the current one, shows the
     * persistent notification again; it does nothing once cancelAllNotifications has cleared the
     * context.
     */
    private void resetNotifications()
    {
        if (context != null)
        {
            pendingChatNames.clear();
            pendingXmsUsers.clear();
            pendingXmsMessages.clear();
            pendingDisconnectedAccounts.clear();
            pendingErrors.clear();
            activeNotification = null;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // When this check fails, nothing is posted here, so any notification already shown
            // stays up.
            if (AccountUtils.isCurrentAccount(sessionInfo.getCurrentAccountInfo(), sharedPreferences))     {
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                persistentNotification.setLatestEventInfo(context, context.getString(R.string.stop_title), "", contentIntent);
                postNotification(1, persistentNotification);
            }
        }
    }

    //------------------------------------------------------------------
    // Public
    //------------------------------------------------------------------

    public final Notification getPersistentNotification() {
        return persistentNotification;
    }

    @Override
    public final void onPushEvent(C2DMPushEvent event) {
        // Only IM_DISCONNECT and XMS_MSG_RECEIVED push types are acted on; the other types are
        // ignored.
        switch ((C2DMPushControl.C2DMPushEventType) event.getData()) {
            case IM_DISCONNECT:


                Map<C2DMPushControl.C2DMPushMessageParams, String> pushmapd = (Map<C2DMPushControl.C2DMPushMessageParams, String>) event.getExtra();
                String accountInfo = pushmapd.get(C2DMPushControl.C2DMPushMessageParams.E_ACCOUNT);
                String network = pushmapd.get(C2DMPushControl.C2DMPushMessageParams.E_NETWORK);
                String reason = pushmapd.get(C2DMPushControl.C2DMPushMessageParams.E_REASON);

                // disconnects of the MASTER network are not notified
                if (!"MASTER".equals(network) && context != null)
                {
                    // The key is "network:account", so a repeated push for the same account counts
                    // once.
                    pendingDisconnectedAccounts.add(network + ":" + accountInfo);

                    String acct = accountInfo + " (" + network + ") ";
                    if (reason == null || "".equals(reason))
                    {
                        reason = context.getString(R.string.stop_friend_disconnected);
                    }
                    String dummyScrollingAcct = acct + ": " + reason;
                    String notificationTitle = acct;
                    String errorMsg = reason;

                    // E.g. with two accounts pending, the title becomes the app title and the text
                    // "2 …disconnect"; the ticker still names the account that just dropped.
                    if (pendingDisconnectedAccounts.size() > 1)
                    {
                        notificationTitle = context.getString(R.string.stop_title);
                        errorMsg = pendingDisconnectedAccounts.size() + " " + context.getString(R.string.stop_friends_disconnect);
                    }

                    String logTag = NotificationControl.tag;
                    String logMsg = "handlePushDisconnectNotification :: " + event;
                    // dispatch consolidated disconnected accounts notification
                    dispatchActiveNotification(notificationTitle, errorMsg, dummyScrollingAcct, event, false);
                }
                break;
            case XMS_MSG_RECEIVED:
                handleXmsChat(event);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAccountEvent(AccountEvent event) {
        // Raised only when notifications are active, the app is not in the foreground, and the
        // context is still set.
        if(this.active && !this.control.isAppActive() && this.context != null) {
            if(event.getData() == AccountEvent.Type.IM_ACCOUNT_DISCONNECTED) {
                // Only IM accounts whose previous priority was 2 are reported; disconnects at
                // other priorities are dropped silently.
                if(event.getAccount() != null && ((IMAccount) event.getAccount()).getPreviousPriority() == 2) {
                    String notificationTitle = null;
                    this.pendingDisconnectedAccounts.add(event.getAccount().getNetwork() + ":" + event.getAccount().getAccountName());
                    String acct = event.getAccount().getAccountName() + " (" + event.getAccount().getNetwork() + ") ";
                    String errorMsg = null;
                    // A String extra is used as the disconnect reason; any other extra falls back
                    // to the generic text.
                    if(event.getExtra() instanceof String) {
                        errorMsg = (String)event.getExtra();
                    } else {
                        errorMsg = this.context.getString(R.string.stop_friend_disconnected);
                    }

                    String dummyScrollingAcct = acct + ": " + errorMsg;
                    if(this.pendingDisconnectedAccounts.size() > 1) {
                        notificationTitle = this.context.getString(R.string.stop_title);
                        errorMsg = this.pendingDisconnectedAccounts.size() + " " + this.context.getString(R.string.stop_friends_disconnect);
                    } else {
                        notificationTitle = acct;
                    }

                    String logTag = tag;
                    String logMsg = "handleIMAccountDisconnected :: " + event;

                    // dispatch consolidated disconnected accounts notification
                    this.dispatchActiveNotification(notificationTitle, errorMsg, dummyScrollingAcct, event, false);
                }
            } else if(event.getData().equals(AccountEvent.Type.EA_ACCOUNT_DISCONNECTED)) {
                // Passes the event on without the priority check above, but still only under the
                // outer active, background and context conditions.
                this.handleEAccountDisconnected(event);
            }
        }

    }

    @Override
    public final void onChatEvent(ChatEvent event) {
        final ChatController chatController = chatState;
        ChatSession chatAccount = null;
        // The session comes from the extra when it is a ChatSession, or is wrapped from a Contact;
        // otherwise it stays null.
        if(event.getExtra() instanceof ChatSession) {
            chatAccount = (ChatSession)event.getExtra();
        } else if(event.getExtra() instanceof Contact) {
            chatAccount = new ChatSession((Contact)event.getExtra());
        }

        boolean notify = false;
        boolean skipSound = false;
        switch ((ChatEvent.Type) event.getData()) {
            // A change of current chat only refreshes the notification while the app is active;
            // new messages, buzzes and list updates always qualify.
            case CURRENTCHAT_CHANGED:
                notify = control.isAppActive();
                break;
            case MESSAGE_ARRIVED:
            case BUZZ_ARRIVED:
            case CHATLIST_UPDATED:
                notify = true;
                break;
        }
        // Chats with XMSA contacts are skipped while the XMS app is installed; events without a
        // session or contact still pass.
        if (notify && (chatAccount == null || chatAccount.getContact() == null || !(IMAccount.IMType.XMSA.equals(chatAccount.getContact().getAccount().getType()) && control.isXmsInstalled())))
        {
            final Contact currentContact = chatController.getCurrentChatContact();
            int chatCount = chatController.getChatCount();
            final int unreadCount = chatController.getUnreadCount();

            //keep track of the last event account if
            //chat are only from a single account otherwise reset the last known account
            if (chatCount == 1) {
                if (chatAccount != null) {
                    lastChatAccount = chatAccount;
                } else {
                    chatAccount = lastChatAccount;
                }
            } else {
                lastChatAccount = null;
            }
            boolean notifyMessage = (ChatEvent.Type.BUZZ_ARRIVED == event.getData() || ChatEvent.Type.MESSAGE_ARRIVED == event.getData());
            final boolean chatAndContactEqual = chatAccount != null && chatAccount.getContact() != null && chatAccount.getContact().equals(currentContact);
            // A message in the chat already open on screen does not alert while the app is in the
            // foreground.
            if (notifyMessage && chatAndContactEqual) {
                notifyMessage = !control.isAppActive();
            }

            final ChatLine chatLine = event.getMessage();
            // Blocked lines leave the notification and the pending sets unchanged, and skip the
            // reset below as well.
            if (chatLine != null && chatLine.isBlocked())
            {
                // lines from blocked contacts are not notified
            }
            // only create notifications when there are unread messages
            else if (this.context != null && (unreadCount > 0 && ((chatLine != null && !chatLine.isMine() && notifyMessage) ||  (ChatEvent.Type.CHATLIST_UPDATED == event.getData() && unreadCount > 0))))
            {
                // Reached only with unread messages and either an incoming line that should alert
                // or a chat-list update.
                if(chatAccount != null && chatAccount.getContact() != null) {
                    this.pendingChatNames.add(chatAccount.getContact().toString());
                }

                String notificationTitle = this.context.getString(R.string.stop_title_multi_chat);
                String errorMsg = null;
                // With one chat, the title is the contact label, and a single unread line is shown
                // as its text or as the file-received string.
                if(chatCount == 1 && chatAccount != null) {
                    notificationTitle = accountLabel(chatAccount);
                    if(unreadCount == 1 && chatLine != null) {
                        if(chatLine instanceof Attachment) {
                            errorMsg = this.context.getString(R.string.stop_file_received_from);
                        } else {
                            errorMsg = chatLine.getText();
                        }
                    }
                }

                // E.g. 4 unread lines across chats give "4 …received" as the body.
                if(errorMsg == null) {
                    errorMsg = unreadCount + " " + this.context.getString(R.string.stop_msgs_received);
                }

                String dummyScrollingAcct = null;
                if(chatLine != null && notifyMessage) {
                    String chatText = null;
                    if(chatLine instanceof Attachment) {
                        chatText = this.context.getString(R.string.stop_file_received_from);
                    } else {
                        chatText = chatLine.getLastLine();
                    }

                    if(ChatEvent.Type.BUZZ_ARRIVED == event.getData()) {
                        dummyScrollingAcct = accountLabel(chatAccount) + " " + this.context.getResources().getString(R.string.stop_buzz_received);
                    } else {
                        dummyScrollingAcct = accountLabel(chatAccount) + ": " + chatText;
                    }

                    // Only a line newer than the stored time sounds and updates the stored time;
                    // an older or equal one, such as history reloaded after a restart, updates the
                    // notification silently.
                    if(chatLine.getDate().getTime() > this.lastNotifiedTime) {
                        this.lastNotifiedTime = chatLine.getDate().getTime();
                        this.control.getPreferences().edit().putLong("SAVED_SESSION_INFO_LAST_NOTIFIED_CHAT_EVENT", this.lastNotifiedTime).commit();
                    } else {
                        skipSound = true;
                    }
                } else {
                    // Chat-list updates and lines that should not alert refresh the notification
                    // without sound, vibration or ticker text.
                    skipSound = true;
                }

                String logTag = tag;
                String msg = "handleChatNotification :: " + event;
                dispatchActiveNotification(notificationTitle, errorMsg, dummyScrollingAcct, event, skipSound);
            } else if(unreadCount == 0) {
                // With no unread messages left, the notification falls back to the persistent one.
                this.resetNotifications();
            }
        }


    }

    @Override
    public final void onControlEvent(ControlEvent event)
    {
        switch ((ControlEvent.Type) event.getData())
        {
            // Bringing the app to the foreground clears all pending alerts.
            case APP_MADE_VISIBLE:
                resetNotifications();
                break;
            case APP_ERROR:
                // App errors are shown only while active, in the background, with a non-null extra
                // and a live context; the extra's string form is both the body and the ticker
                // text.
                if(this.active && !this.control.isAppActive() && event.getExtra() != null && this.context != null) {
                    String errorMsg = String.valueOf(event.getExtra());
                    this.pendingErrors.add(errorMsg);
                    String notificationTitle = this.context.getString(R.string.stop_state_project_name);
                    String dummyScrollingAcct = errorMsg;
                    String logTag = NotificationControl.tag;
                    String msg = "stateChanged :: " + event;

                    this.dispatchActiveNotification(notificationTitle, errorMsg, dummyScrollingAcct, event, false);
                }
            default:
                break;
        }
    }

    /**
     * Clears every pending set first, so the combined summary in dispatch cannot fire and the
     * notification shows only this disconnect.
     */
    public final void handleEAccountDisconnected(BaseEvent event) {
        this.pendingChatNames.clear();
        this.pendingErrors.clear();
        this.pendingDisconnectedAccounts.clear();
        this.pendingXmsUsers.clear();
        this.pendingXmsMessages.clear();
        // The title is the username from the account controller; the ticker reads "username:
        // reason".
        String notificationTitle = AppControl.getInstance().getAccountControl().getUsername();
        String errorMsg = null;
        if(event.getExtra() instanceof String) {
            errorMsg = (String)event.getExtra();
        } else {
            errorMsg = this.context.getString(R.string.stop_error_disconnected);
        }

        String dummyScrollingAcct = notificationTitle + ": " + errorMsg;
        String logTag = tag;
        String msg = "handleEAccountDisconnected :: " + event;

        this.dispatchActiveNotification(notificationTitle, errorMsg, dummyScrollingAcct, event, false);
    }

    /**
     * Controls whether account-disconnect and app-error events raise notifications; chat and push
     * notifications do not check it.
     */
    public final void setActive(boolean active)
    {
        this.active = active;
    }

    public final synchronized void cancelAllNotifications() {
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
        // Clearing the context makes every later dispatch and reset a no-op, so nothing is posted
        // after cancelling.
        this.context = null;
    }

    /**
     * Re-reads every setting whatever key changed; the key argument is never used, which lets the
     * constructor pass null.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        try
        {
            // The hex string is read as a long and then cast, so "FF0000FF" becomes the ARGB int
            // 0xFF0000FF (opaque blue).
            ledColor = (int) Long.parseLong(preferences.getString("notification_lights", "FF0000FF"), 16);
        }
        catch (NumberFormatException nfe)
        {
            // Unparsable text falls back to the same opaque blue.
            ledColor = 0xFF0000FF;
        }

        /*
         * Try to get sound based on the "notification_sound" key first. If the value
         * returned is null, fall back to the old boolean "sounds" key: if it is true,
         * the system's default ringtone is used, otherwise the sound is "".
         */
        soundUri = preferences.getString("notification_sound", null);
        if (soundUri == null)
        {
            soundUri = preferences.getBoolean("sounds", true) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString() : "";
        }

        /*
         * Try to get the vibration mode from the new "vibration_mode" key first. If the
         * value returned is null, fall back to the old boolean "vibration" key: if it is
         * true, mode 1 (vibrate unless silent) is used, otherwise mode 0 (never vibrate).
         */
        String vibrationModeString = preferences.getString("vibration_mode", null);
        if (vibrationModeString == null)
        {
            // Legacy boolean fallback: true maps to mode 1 and false to mode 0.
            vibrateMode = preferences.getBoolean("vibration", true) ? 1 : 0;
        }
        else
        {
            try
            {
                // A value that does not parse is logged and the earlier mode kept, which is 0 if
                // no valid value was ever read.
                vibrateMode = Integer.parseInt(vibrationModeString);
            }
            catch (Exception e)
            {
                Log.e(tag, "Could not parse vibration mode setting: " + vibrationModeString);
            }
        }

        /*
         * Try to get the vibration length.
         */
        String vibrationLengthString = preferences.getString("vibration_length", String.valueOf(250));
        try
        {
            // A value that does not parse is logged and the earlier length kept, which is 0 if no
            // valid value was ever read.
            vibrationLength = Integer.parseInt(vibrationLengthString);
        }
        catch (Exception e)
        {
            Log.e(tag, "Could not parse vibration length setting: " + vibrationLengthString);
        }
    }
}
