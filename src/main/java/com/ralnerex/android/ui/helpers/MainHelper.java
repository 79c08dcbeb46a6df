/*
 * Turns control, account, push and single-instance events into UI actions on MainActivity, and
 * keeps the state that links those events. After a lost connection, handleConnectionLost stores a
 * copy of the account and connects. CONNECTION_ESTABLISHED then signs in with that copy, while
 * CONNECTION_FAIL connects again. A canceled or timed-out reconnect sets a flag, and the next
 * DISCONNECTED consumes it to start that sign-in. mainActivity may be null, so each UI call checks
 * it. An expired Facebook permission seen without an activity is kept until setMainActivity shows
 * it. The Facebook fields are read and written through synchronized accessors by
 * FacebookConnectHelper and the dialogs.
 */
package com.ralnerex.android.ui.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.C2DMPushControl;
import com.ralnerex.android.control.Control;
import com.ralnerex.android.ui.FBConnectDialog;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.sdk.android.control.ChatControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Chat;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TODO: Visibility for package & fields.
 */
public class MainHelper implements ControlEventListener, AccountEventListener,
        C2DMPushControl.C2DMPushEventListener, SingleInstanceEventListener {

    /**
     * Null while no activity is attached; events still update state but show nothing.
     */
    private MainActivity mainActivity;
    /**
     * Set by RECONNECT_TIMEOUT, or by RECONNECT_CANCELED while the app is active. It is consumed
     * and cleared by the next DISCONNECTED, which then starts a fresh sign-in.
     */
    private boolean reconnectFailed;
    /**
     * Non-null means a sign-in is waiting for a connection. Set by handleConnectionLost and
     * cleared once signin has been called.
     */
    private EAccount connectAccount;
    /**
     * Set on RECONNECTED_FROM_RESTORED_STATE, then read and reset by the next
     * EA_ACCOUNT_SIGNIN_OK.
     */
    private boolean reconnectFromRecoverState;
    private FBConnectDialog.Mode fbConnectDialogMode;
    /**
     * The Facebook account whose login is being renewed. FacebookConnectHelper clears it when a
     * login ends, and remind-me-later also clears it.
     */
    private IMAccount fbConnectAccountInProgress;
    private boolean fbConnectConvertRemindMeLater;
    /**
     * Set when credentials expire while no activity is attached, so the dialog can be shown from
     * setMainActivity.
     */
    private boolean fbConnectExpiredPermissionsAtLogin;
    private FacebookConnectHelper facebookConnectHelper;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        // The flag is cleared whether or not the dialog is shown, so a deferred dialog appears at
        // most once. It is skipped if the account in progress was cleared in the meantime.
        if (fbConnectExpiredPermissionsAtLogin && fbConnectAccountInProgress != null) {
            mainActivity.showFBConnectDialog(FBConnectDialog.Mode.EXPIRED_PERMISSIONS);
        }
        fbConnectExpiredPermissionsAtLogin = false;
    }

    // ControlEventListener ////////////////////////////////////////////////

    @Override
    public void stateChanged(ControlEvent event) {
        // Types not listed in the switch are ignored.
        switch ((ControlEvent.Type) event.getType()) {
            case APP_ERROR:
                if (mainActivity != null) {
                    mainActivity.showError((String)event.getData());
                }
                break;

            // Connection events

            case CONNECTION_ESTABLISHED:
                // Signs in with the account stored by handleConnectionLost and leaves auto-signin
                // mode. Clearing it ensures a later connection does not sign in again.
                if (connectAccount != null) {
                    Control.getInstance().getAccountControl().signin(connectAccount);
                    Control.getInstance().setAutoSigninMode(false);
                    connectAccount = null;
                }
                break;
            case CONNECTION_FAIL:
                // Connects again while a sign-in is pending, so each failure starts another
                // attempt until one succeeds.
                if (connectAccount != null) {
                    Control.getInstance().connect();
                }
                break;
            case DISCONNECTED:
                // A disconnect acts only after a failed reconnect. Otherwise it is left to other
                // handlers.
                if (reconnectFailed) {
                    reconnectFailed = false;
                    if (mainActivity != null) {
                        mainActivity.removeRedBar();
                    }
                    handleConnectionLost();
                }
                break;
            case RECONNECTING:
                if (mainActivity != null) {
                    mainActivity.showRedBar();
                }
                break;
            case RECONNECTING_FROM_RESTORED_STATE:
                if (mainActivity != null) {
                    mainActivity.showRestoreSessionDialog();
                }
                break;
            case RECONNECTED_FROM_RESTORED_STATE:
                // Remembered so that the next successful sign-in knows the session came from
                // restored state.
                reconnectFromRecoverState = true;
                if (mainActivity != null) {
                    mainActivity.removeRestoreSessionDialog();
                }
                // fall through because all other actions are the same
            case RECONNECTED:
                if (mainActivity != null) {
                    mainActivity.showGreenBar();
                }
                break;
            case RECONNECT_CANCELED:
                // Marks the failure only when the app is active, so a cancel in the background
                // does not trigger a new sign-in on the next disconnect.
                if (Control.getInstance().isAppActive()) {
                    this.reconnectFailed = true;
                    return;
                }
                break;
            case RECONNECT_TIMEOUT:
                this.reconnectFailed = true;
                break;
            // facebook auth related events
            case OAUTH_PARAMS_AVAILABLE:
                Log.d("MainHelper", "params received");
                if (mainActivity != null) {
                    // Starts the Facebook login only when an activity is attached to host the
                    // dialog.
                    FacebookConnectHelper.startFacebookConnectAuth(mainActivity);
                }
                break;
            // shutdown
            case SHUTDOWN_MESSAGE:
                if (mainActivity != null) {
                    mainActivity.showShutdownMessage(String.valueOf(event.getData()));
                }
                // After 60000 ms, which is one minute, this runs on the timer's own thread: it
                // disconnects and restarts the sign-in. It then cancels its timer so that thread
                // ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Control.getInstance().disconnect();
                        handleConnectionLost();
                        timer.cancel();
                    }
                }, 60000L);
                break;
        }
    }

    /**
     * Go to a Chat window, and set it current Chat.
     *
     * @param chatName
     */
    public void goToChat(String chatName) {
        Log.d("MainHelper", "goToChat() called with:" + chatName);
        // check if the chatName is not null.
        if (chatName != null) {
            ChatControl chatControl = Control.getInstance().getChatControl();
            Chat chat = chatControl.findChatByName(chatName);
            // check if the Chat also exists in our list.
            if (chat != null) {
                // The new-message count is reset here only when the chat was already current
                // before this call.
                boolean doReset = (chatControl.getCurrentChat() == chat);
                chatControl.setCurrentChat(chat);
                if (doReset) {
                    chatControl.resetNewCount(chat);
                }
            }
        }
    }

    public void handleEADisconnectNewLogin() {
        FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.EA_DISCONNECT_NEWLOGIN);
        // reconnect with current account
        Control.getInstance().setMasterDisconnected(false);
        handleConnectionLost();
    }

    /**
     * Reconnects with the current account; will also show the auto signin dialog
     */
    private void handleConnectionLost() {
        Log.d("MainHelper", "handleConnectionLost() called");
        // With no current account, nothing is reset or reconnected.
        EAccount ea = Control.getInstance().getAccountControl().getEAccount();
        if (ea != null) {
            // Only the user and password are copied into the new account.
            connectAccount = new EAccount(ea.getUser(), ea.getPassword());

            Control.getInstance().resetState();
            Control.getInstance().setAutoSigninMode(true);
            // The account is set before connect, so the CONNECTION_ESTABLISHED that follows signs
            // in with this same connectAccount.
            Control.getInstance().getAccountControl().setEAccount(connectAccount);
            Control.getInstance().connect();
            if (mainActivity != null) {
                mainActivity.showAutoSignin();
            }
        }
    }

    // AccountEventListener ////////////////////////////////////////////////

    @Override
    public void stateChanged(AccountEvent event) {
        if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_SIGNIN_OK)) {
            if (mainActivity != null) {
                // The argument is true only when the account is not master-disconnected and the
                // session did not come from restored state.
                mainActivity.removeAutoSigninDialog(!Control.getInstance().isMasterDisconnected() &&
                        !reconnectFromRecoverState);
            }
            reconnectFromRecoverState = false;
        } else if (event.getType().equals(AccountEvent.Type.EA_PROFILE_UPDATED)) {
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(Control.getInstance().getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the account's spim-blocked setting in default preferences under
            // "spimblocked". commit writes it synchronously.
            editor.putBoolean("spimblocked", Control.getInstance().getAccountControl().getEAccount().isSpimBlocked());
            editor.commit();
        } else if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_DISCONNECTED)
                && !Control.getInstance().hasExited()
                && Control.getInstance().getAccountControl().getEAccount() != null
                && Control.getInstance().getAccountControl().getEAccount().getHash() != null) {

            // Acts only while the app has not exited and the account has a hash.
            FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.EA_DISCONNECT);

            // Disconnecting on its own thread keeps this listener from blocking. The master flag
            // and cleared session data take effect at once, before the disconnect finishes.
            new Thread() {
                @Override
                public void run() {
                    Control.getInstance().disconnect();
                }
            }.start();
            Control.getInstance().setMasterDisconnected(true);
            Control.getInstance().clearPersistedSessionData();
            if (mainActivity != null) {
                mainActivity.showEADisconnectedMessage();
            }
        } else if (event.getType().equals(AccountEvent.Type.OAUTH_FAILED)) {
            if (mainActivity != null) {
                String reason;
                // Non-string data, such as the missing message from onCancel or onDismiss, leaves
                // reason null and leads to the generic text.
                if (event.getData() instanceof String) reason = ((String) event.getData()).trim();
                else reason = null;
                String message;
                // A reason with '_' and no space, such as "access_denied", is treated as a code
                // and replaced by the generic text. Readable text such as "User canceled login" is
                // shown as is. An empty reason also gets the generic text.
                if (reason == null || reason.length() == 0
                        || (reason.indexOf('_') >= 0 && reason.indexOf(' ') < 0)) {
                    // either invalid or no reason provided, show generic error message
                    message = mainActivity.getResources().getString(R.string.fbconnect_oauth_failed);
                } else {
                    message = reason;
                }
                mainActivity.showError(message);
            }
        } else if (event.getType().equals(AccountEvent.Type.USER_CREDENTIALS_EXPIRED)) {
            // Assumes the event's account is an IMAccount; only Facebook accounts are handled
            // here.
            IMAccount imAccount = (IMAccount) event.getAccount();
            if (imAccount.getIMType() == IMAccount.IMType.FBCONNECT) {
                // The dialog opened here works on this account. Without an activity,
                // setMainActivity shows the dialog later.
                setFBConnectAccountInProgress(imAccount);
                if (mainActivity != null) {
                    mainActivity.showFBConnectDialog(FBConnectDialog.Mode.EXPIRED_PERMISSIONS);
                } else {
                    fbConnectExpiredPermissionsAtLogin = true;
                }
            }
        }
    }

    /**
     * Show error.
     *
     * @param msg
     */
    public void showError(String msg) {
        if (mainActivity != null) {
            mainActivity.showError(msg);
        }
    }

    public synchronized void setFBConnectDialogMode(FBConnectDialog.Mode fbConnectDialogMode) {
        this.fbConnectDialogMode = fbConnectDialogMode;
    }

    public synchronized FBConnectDialog.Mode getFBConnectDialogMode() {
        return fbConnectDialogMode;
    }

    public synchronized IMAccount getFBConnectAccountInProgress() {
        return fbConnectAccountInProgress;
    }

    public synchronized void setFBConnectAccountInProgress(IMAccount fbConnectAccountInProgress) {
        this.fbConnectAccountInProgress = fbConnectAccountInProgress;
    }

    public synchronized boolean isFBConnectConvertRemindMeLater() {
        return fbConnectConvertRemindMeLater;
    }

    public synchronized void setFBConnectConvertRemindMeLater(boolean fbConnectConvertRemindMeLater) {
        this.fbConnectConvertRemindMeLater = fbConnectConvertRemindMeLater;
        // forget about account in progress when remind me later set
        if (fbConnectConvertRemindMeLater) {
            fbConnectAccountInProgress = null;
        }
    }

    public synchronized void setFacebookConnectHelper(FacebookConnectHelper facebookConnectHelper) {
        this.facebookConnectHelper = facebookConnectHelper;
    }

    public synchronized FacebookConnectHelper getFacebookConnectHelper() {
        return facebookConnectHelper;
    }

    // C2DMPushEventListener ////////////////////////////////////////////////

    @Override
    public void stateChanged(C2DMPushControl.C2DMPushEvent event) {
        Log.d("MainHelper", "C2DMPushEvent: " + event.toString());
        // -1 means no toast. Only the registration error types set a message, so
        // REGISTRATION_ID_CHANGED only logs that push is enabled.
        int messageID = -1;

        FlurryLogger.EventType flurryEventType = null;
        Map<String, String> flurryLogData = new HashMap<String, String>();
        switch ((C2DMPushControl.C2DMPushEventType) event.getType()) {
            case C2DM_REG_ERR_SERVICE_NOT_AVAILABLE:
                messageID = R.string.error_c2dm_service_not_available;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_SERVICE_NOT_AVAILABLE");
                break;

            case C2DM_REG_ERR_ACCOUNT_MISSING:
                messageID = R.string.error_c2dm_account_missing;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_ACCOUNT_MISSING");
                break;

            case C2DM_REG_ERR_AUTHENTICATION_FAILED:
                messageID = R.string.error_c2dm_authentication_failed;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_AUTHENTICATION_FAILED");
                break;

            case C2DM_REG_ERR_TOO_MANY_REGISTRATIONS:
                messageID = R.string.error_c2dm_too_many_registrations;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_TOO_MANY_REGISTRATIONS");
                break;

            case C2DM_REG_ERR_INVALID_SENDER:
                messageID = R.string.error_c2dm_invalid_sender;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_INVALID_SENDER");
                break;

            case C2DM_REG_ERR_PHONE_REGISTRATION_ERROR:
                messageID = R.string.error_c2dm_phone_registration_error;
                flurryEventType = FlurryLogger.EventType.C2DM_DISABLED;
                flurryLogData.put("reason", "C2DM_REG_ERR_PHONE_REGISTRATION_ERROR");
                break;

            case REGISTRATION_ID_CHANGED:
                flurryEventType = FlurryLogger.EventType.C2DM_ENABLED;
                // Concatenating with "" turns null data into the text "null" instead of failing.
                flurryLogData.put("registration_ID", event.getData() + "");
                break;
        }

        if (messageID != -1 && mainActivity != null) {
            final int messageResId = messageID;
            // A toast must be shown from the UI thread, so it is posted there. Any
            // IllegalStateException from the control is swallowed.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(Control.getInstance().getContext(),
                                messageResId, Toast.LENGTH_LONG).show();
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
        // Types outside the switch leave flurryEventType null, so nothing is logged for them.
        if (flurryEventType != null) {
            FlurryLogger.getInstance().onEvent(flurryEventType, flurryLogData);
        }
    }
    
}
