/*
 * Listens for push, account and control events on behalf of the main activity and turns them into
 * UI calls, stored preferences and reconnect steps. The activity reference may be null, so UI
 * calls are mostly guarded, and the expired Facebook permissions state is kept as a flag until
 * setActivity runs. Restoring a session spans several calls: restoreSession keeps a copy of the
 * current account and connects, the later CONNECTION_ESTABLISHED control event makes it current
 * and signs it in, and CONNECTION_FAIL connects again meanwhile. Two counters use -1 to mean not
 * yet read from the shared preferences; they are loaded on first use and written back by
 * saveCounters.
 */
package com.ralnerex.android.ui.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.C2DMPushControl;
import com.ralnerex.android.control.C2DMPushControl.C2DMPushEventType;
import com.ralnerex.android.control.C2DMPushEvent;
import com.ralnerex.android.control.C2DMPushListener;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui.FBConnectDialog;
import com.ralnerex.android.ui.MainActivity;
import com.ralnerex.android.ui.ads2.ActivityNavigator;
import com.ralnerex.android.ui2.AccountUtils;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Helps the MainActivity to deal with control callbacks, dialog creation requests, keeps some state info.
 */
public final class MainHelper implements C2DMPushListener, AccountListener, ControlListener {

	/**
	 * Set when reconnecting gave up; the next disconnect then restores the session.
	 */
	private boolean reconnectPending;

	/**
	 * Package-visible so FacebookLoginTask can read it; null until setActivity is called, so most
	 * uses here check it first.
	 */
	MainActivity activity;

	/**
	 * Only the deprecated refresh uses it, to show the offline state when not connected.
	 */
	private final ActivityNavigator uiCallbacks;

	/**
	 * Created lazily by getDialogFactory; onActivityResult handles the picture result only once it
	 * exists.
	 */
	private DialogFactory dialogFactory;

	/**
	 * Account being signed in again by {@link #restoreSession()}, kept until the connection is established.
	 */
	private EAccount account;

	/**
	 * Facebook-connect account whose credentials expired; setActivity needs it non-null to apply a
	 * pending expired-permissions mode, and markSignedOut clears it.
	 */
	private IMAccount imAccount;
	private FBConnectDialog.Mode mode;
	/**
	 * Only ever set to true, by markSignedOut; read through isSignedOut.
	 */
	private boolean signedOut;
	/**
	 * Receives activity results in onActivityResult after the picture handling, with its activity
	 * replaced first.
	 */
	private FacebookConnectDialog callback;

	/**
	 * -1 means the chatleft_counter preference has not been read yet; getChatLeftCounter and
	 * incrementChatLeftCounter load it on first use.
	 */
	private volatile int chatLeftCounter = -1;
	/**
	 * -1 until the first successful sign-in loads successful_login_counter; saveCounters skips it
	 * while it is still -1.
	 */
	private volatile int successfulLogins = -1;

	/**
	 * Package-visible so LogoutThread, ShutdownTimerTask and ToastTask can reach the control.
	 */
	final AppControl control;
	/**
	 * Set when Facebook credentials expire while no activity is attached; setActivity applies it
	 * and clears it.
	 */
	private boolean expiredPermissionsPending;

	public MainHelper(final AppControl control, final ActivityNavigator uiCallbacks) {
		this.control = control;
		this.uiCallbacks = uiCallbacks;
	}

	/**
	 * Maintains logged_in_accounts prop.
     */
	private void saveLoggedInAccounts(final EAccount eaccount) {
		// The list is written only for the ralneRex ID stored in the preferences. If no ralnerexID is
		// stored, nothing is written.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());
		final String currentRalneRexID = prefs.getString("ralnerexID", null);
		if (eaccount.getUserId().equals(currentRalneRexID)) {
			// The whole account list from the account control is encoded into one string that
			// replaces the previous logged_in_accounts value.
			final String loggedInAccountbs64EncodedString = AccountUtils.encodeAccounts(control.getAccountControl().getAccounts());

			final SharedPreferences.Editor edit = prefs.edit();
			edit.putString("logged_in_accounts", loggedInAccountbs64EncodedString);
			// commit writes the preference synchronously on the calling thread.
			edit.commit();
		}
	}

	/**
	 * Reads chatleft_counter directly from the shared preferences.
	 */
	private void loadChatLeftCounter() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());
		// A missing key reads as 0, so the first increment on a fresh install gives 1.
		final int counter = prefs.getInt("chatleft_counter", 0);
		chatLeftCounter = counter;
	}

	/**
	 * Signs the current account in again, if there is one.
	 */
	final void restoreSession() {
		final EAccount currentAccount = control.getAccountControl().getCurrentAccountInfo();
		if (currentAccount != null) {
			// Only the user id and password are copied into a new EAccount; it stays in
			// this.account until CONNECTION_ESTABLISHED signs it in, and while it is set each
			// CONNECTION_FAIL calls connect again.
			this.account = new EAccount(currentAccount.getUserId(), currentAccount.getPassword());

			control.signOut(this.account);

			// The signing-out state holds until the CONNECTION_ESTABLISHED branch sets it back to
			// false after signing in.
			control.setSigningOut(true);
			control.connect();

			if (activity != null) {
				activity.showProgressAnimation();
			}
		}
	}

	public final MainActivity getActivity() {
		return activity;
	}

	/**
	 * Handles the display picture result and forwards the result to the Facebook connect callback.
	 */
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data, Activity activity) {

		// The picture result is handled only after getDialogFactory has created the factory; the
		// callback below gets every result either way.
		if (dialogFactory != null) {
			final DialogFactory pwd = dialogFactory;

			// The picture branch runs only for request code 1333 together with RESULT_OK.
			final int CAMERA_REQUEST_CODE = 1333;

			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == CAMERA_REQUEST_CODE) {

					// The picture bytes come from the "data" extra of the result intent.
					final byte[] bytes = data.getByteArrayExtra("data");

					final AppControl control = AppControl.getInstance2();
					// The set-picture request event is fired before any upload starts, even when
					// no bytes arrived.
					control.getAccountControl().fireAccountEvent(new AccountEvent(Type.EA_SET_DISPLAY_PICTURE_REQUESTED));

					// Null or empty arrays skip the upload, but the UI refresh below still runs.
					if (bytes != null && bytes.length != 0) {
						// The upload runs on its own thread, so the refresh on the next line does
						// not wait for it.
						new Thread(new DisplayPictureUploadTask(pwd, bytes)).start();
					}

					AppControl.getInstance2().getUiControl().refresh(true);
				}
			}
		}

		if (callback != null) {
			// The callback is given the activity passed in here before it handles the result.
			callback.setActivity(activity);
			this.callback.onActivityResult(resultCode, data);
		}
	}

	/** Shows a toast for registration errors and logs the push event. */
	@Override
		public final void onPushEvent(final C2DMPushEvent event) {
		final String logMessage = "C2DMPushEvent: " + event.toString();

		// -1 and null mean no toast and no analytics event; push types not listed in the switch
		// leave both unset.
		int msgRes = -1;
		EventType eventType = null;

		final Map<String,String> params = new HashMap<String, String>();
		final C2DMPushEventType type = (C2DMPushControl.C2DMPushEventType) event.getType();
		switch (type) {
		case C2DM_REG_ERR_INVALID_SENDER:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_invalid_sender;
			params.put("reason", "C2DM_REG_ERR_INVALID_SENDER");
			break;
		case C2DM_REG_ERR_SERVICE_NOT_AVAILABLE:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_not_available;
			params.put("reason", "C2DM_REG_ERR_SERVICE_NOT_AVAILABLE");
			break;
		case C2DM_REG_ERR_TOO_MANY_REGISTRATIONS:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_too_many;
			params.put("reason", "C2DM_REG_ERR_TOO_MANY_REGISTRATIONS");
			break;
		case C2DM_REG_ERR_ACCOUNT_MISSING:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_no_account;
			params.put("reason", "C2DM_REG_ERR_ACCOUNT_MISSING");
			break;
		case C2DM_REG_ERR_AUTHENTICATION_FAILED:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_not_authorized;
			params.put("reason", "C2DM_REG_ERR_AUTHENTICATION_FAILED");
			break;
		case C2DM_REG_ERR_PHONE_REGISTRATION_ERROR:
			eventType = EventType.C2DM_DISABLED;
			msgRes = R.string.new_c2dm_phone_registration_error;
			params.put("reason", "C2DM_REG_ERR_PHONE_REGISTRATION_ERROR");
			break;
		case REGISTRATION_ID_CHANGED:
			eventType = EventType.C2DM_ENABLED;
			// A changed registration ID logs C2DM_ENABLED with the ID but shows no toast, since
			// msgRes stays -1; the string concatenation turns a null ID into the text null.
			params.put("registration_ID", "" + event.getRegistrationId());
			break;
		}

		// The toast is posted to the UI thread through the activity, so it is skipped while no
		// activity is attached.
		if (msgRes != -1 && activity != null) {
			activity.runOnUiThread(new ToastTask(this, msgRes));
		}

		if (eventType != null) {
			FlurryLogger.getInstance().logEvent(eventType, params);
		}
	}

	public final synchronized void setMode(final FBConnectDialog.Mode mode) {
		this.mode = mode;
	}

	public final void setActivity(final MainActivity activity) {
		this.activity = activity;

		// The pending mode is applied only if the Facebook account is still set; the flag is
		// cleared either way, so it is applied at most once.
		if (expiredPermissionsPending && imAccount != null) {
			this.activity.setFbConnectMode(FBConnectDialog.Mode.EXPIRED_PERMISSIONS);
		}
		expiredPermissionsPending = false;
	}

	public final synchronized void setCallback(final FacebookConnectDialog callback) {
		this.callback = callback;
	}

	@Override
    public final void onAccountEvent(final AccountEvent event) {
		final Object data = event.getData();
		// The event type is carried in getData and compared against each AccountEvent type in
		// turn; unmatched types do nothing.
		if (data.equals(Type.EA_ACCOUNT_SIGNIN_OK)) {

			if (activity != null) {
				activity.hideLoadingView();
			}

			// Loaded lazily: a stored 4 becomes 5 after this sign-in, and saveCounters later
			// writes 5 back.
			if (successfulLogins == -1) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());
				successfulLogins = prefs.getInt("successful_login_counter", 0);
			}

			successfulLogins++;

		} else if (data.equals(Type.EA_PROFILE_UPDATED)) {

			final EAccount eaccount = (EAccount) event.getAccount();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());

			// Only update props if this is the current RalneRexID:
			final String currentRalneRexID = prefs.getString("ralnerexID", null);
			if (eaccount.getUserId().equals(currentRalneRexID)) {

				final SharedPreferences.Editor edit = prefs.edit();
				// The location is taken from the account's status message; when it is null, the
				// stored dp_cache_file keeps its previous value.
				final String displayPictureFileLocation = event.getAccount().getStatusMessage();
				if (displayPictureFileLocation != null) {
					edit.putString("dp_cache_file", displayPictureFileLocation);
				}
				edit.putString("screen_name", control.getAccountControl().getUsername());
				edit.putBoolean("spimblocked", eaccount.isBlocked());
				edit.commit();
			}

		} else if (data.equals(Type.EA_ACCOUNT_DISCONNECTED)) {

			// Disconnected without a pending logout while the current account still has a resource.
			if (!control.isLogoutPending()
					&& control.getAccountControl().getCurrentAccountInfo() != null && control.getAccountControl().getCurrentAccountInfo().getHash() != null) {

				FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.EA_DISCONNECT);

				// The control disconnect runs on a LogoutThread, while going offline and clearing
				// the saved session happen at once on this thread.
				new LogoutThread(this).start();
				control.setOffline(true);

				control.clearSavedSession();

				if (activity != null) {
					activity.resetDialog();
				}
			}

		} else if (data.equals(Type.OAUTH_FAILED)) {

			if (activity != null) {
				final String msg;

				// Only a String extra is shown; it is trimmed and blank text is dropped, so "  "
				// shows nothing.
				if (event.getExtra() instanceof String) {
					msg = ((String)event.getExtra()).trim();
				} else {
					msg = null;
				}

				if (msg != null && msg.length() > 0) {
					activity.setErrorMessage(msg);
				}
			}
		} else if (data.equals(Type.USER_CREDENTIALS_EXPIRED)) {
			final IMAccount imAccount = (IMAccount) event.getAccount();
			// Only Facebook-connect accounts are handled; other IM types with expired credentials
			// are ignored.
			if (imAccount.getType() == IMAccount.IMType.FBCONNECT) {
				setImAccount(imAccount);
				if (activity != null) {
					activity.setFbConnectMode(FBConnectDialog.Mode.EXPIRED_PERMISSIONS);
				} else {
					// With no activity the mode is remembered and applied in setActivity.
					expiredPermissionsPending = true;
				}
			}
		} else if (data.equals(Type.EA_ACCOUNT_UPDATED)) {

			final EAccount eaccount = (EAccount) event.getAccount();

			saveLoggedInAccounts(eaccount);

		} else if (data.equals(Type.IM_ACCOUNT_UPDATED)) {

			// The current account is used here, so the list is written only when that account
			// matches the stored ralneRex ID.
			final EAccount eaccount = control.getAccountControl().getCurrentAccountInfo();
			saveLoggedInAccounts(eaccount);

		} else if (event.getData().equals(Type.EA_ACCOUNT_SIGNIN_FAILED)) {
			Log.w("MainHelper", "EA_ACCOUNT_SIGNIN_FAILED...going back to Login");

			// The control is disconnected before the startup screen is opened with null arguments.
			control.disconnect();

			if (activity != null) {
				activity.startStartupActivity(null, null);
			}
		}
    }

	@Override
	public final void onControlEvent(final ControlEvent event) {
		// The control event type comes from getData; types without a case do nothing.
		switch ((ControlEvent.Type) event.getData()) {
		case APP_ERROR:
			if (activity != null) {
				activity.setErrorMessage((CharSequence) event.getExtra());
			}
			break;

		case DISCONNECTED:
			// A reconnect that gave up earlier turns this disconnect into a session restore; the
			// flag is cleared first so the restore runs once per give-up.
			if (reconnectPending) {
				reconnectPending = false;
				if (activity != null) {
					activity.dismissDialogAndRefresh();
				}
				restoreSession();
			}
			break;

		case RECONNECTING:
			if (activity != null) {
				activity.resetAllDialogs();
			}
			break;

		case RECONNECTING_FROM_RESTORED_STATE:
			if (activity != null) {
				activity.showLogoutDialog();
			}
			break;

		// There is no break here, so this case falls through to RECONNECTED and the activity gets
		// both dismissDialogSafely and dismissDialogAndRefresh.
		case RECONNECTED_FROM_RESTORED_STATE:
			if (activity != null) {
				activity.dismissDialogSafely();
			}
		case RECONNECTED:
			if (activity != null) {
				activity.dismissDialogAndRefresh();
			}
			break;

		case RECONNECT_CANCELED:
			// A canceled reconnect counts only while the app is active, whereas RECONNECT_TIMEOUT
			// sets the flag unconditionally.
			if (control.isAppActive()) {
				reconnectPending = true;
			}
			break;

		case RECONNECT_TIMEOUT:
			reconnectPending = true;
			break;

		case CONNECTION_ESTABLISHED:
			// The account is non-null only while restoreSession() is in progress. Counters are
			// saved before the account becomes current again and signs in.
			if (this.account != null) {
				saveCounters();
				control.getAccountControl().setCurrentAccount(this.account);
				control.getAccountControl().signInEAccount(this.account);
				control.setSigningOut(false);
				// Clearing the account ends the restore, so later CONNECTION_ESTABLISHED or
				// CONNECTION_FAIL events do nothing.
				this.account = null;
			}
			break;

		case CONNECTION_FAIL:
			if (this.account != null) {
				// Each failure while a restore is pending starts another connect.
				control.connect();
			}
			break;

		case SHUTDOWN_MESSAGE:

			if (activity != null) {
				// String.valueOf turns a null extra into the text null.
				activity.setShutdownMessage(String.valueOf(event.getExtra()));
			}
			// Disconnect and restore the session after one minute:
			final Timer timer = new Timer();
			// The task is given its own Timer so it can cancel it after running once.
			timer.schedule(new ShutdownTimerTask(this, timer), 60 * 1000L);

			break;

		case OAUTH_PARAMS_AVAILABLE:

			if (activity != null) {
				// The Facebook login must start on the UI thread, so it is posted through
				// FacebookLoginTask.
				activity.runOnUiThread(new FacebookLoginTask(this));
			}

			break;
		}
	}

	public final synchronized void setImAccount(final IMAccount imAccount) {
		this.imAccount = imAccount;
	}

	/**
	 * Shows the message if the main activity is set.
	 */
	public final void showMessage(final String msg) {
		if (activity != null) {
			activity.setErrorMessage(msg);
		}
	}

	/**
	 * Clears the IM account and sets the {@link #signedOut} flag to true; the argument is not used.
	 */
	public final synchronized void markSignedOut(final boolean signedOut) {
		this.signedOut = true;
		this.imAccount = null;
	}

	/**
	 * Increments the chat left counter; it is stored by {@link #saveCounters()}.
	 */
	public final void incrementChatLeftCounter() {
		// Loading first keeps the count from starting at -1: a stored 7 becomes 8.
		if (chatLeftCounter == -1) {
			loadChatLeftCounter();
		}
		chatLeftCounter++;
	}

	/**
	 * Told when one of the screens shows or closes a dialog; nothing here depends on it.
	 */
	public final void setDialogShowing(final boolean showing) {
	}

	/**
	 * Gives up the connection and closes the app's screens: the cancel and exit buttons of the
	 * connection dialogs.
	 */
	public final void disconnect() {
		control.disconnect();
		control.shutdownApp();
	}

	public final void showToast(final String text) {
		if (activity != null) {
			AndroidUtils.showToastText(activity, text, Toast.LENGTH_SHORT, false);
		}
	}

	@Deprecated
	public final void refresh(final boolean connected) {
		// Connected clears notifications; not connected asks the navigator to show the offline
		// state.
		if (connected) {
			control.getNotificationControl().clearNotifications();
		} else {
			uiCallbacks.showOffline();
		}
	}

	public final int getChatLeftCounter() {
		if (chatLeftCounter == -1) {
			loadChatLeftCounter();
		}

		return chatLeftCounter;
	}

	public final void onSignInRequested() {
		if (activity != null) {
			activity.showLogoutProgress();
		}

		// A ControlStateException from logout is caught and dropped.
		try {
			control.logout();
		} catch (final ControlStateException e) {
			// Ignored.
		}
	}

	public final void onNewLoginRequested() {
		FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.EA_DISCONNECT_NEWLOGIN);
		// Offline mode, which a disconnect of the account turns on, is cleared before the session
		// is restored.
		control.setOffline(false);

		restoreSession();
	}

	public final synchronized FBConnectDialog.Mode getMode() {
		return mode;
	}

	public final synchronized IMAccount getImAccount() {
		return imAccount;
	}

	public final synchronized boolean isSignedOut() {
		return signedOut;
	}

	public final synchronized FacebookConnectDialog getCallback() {
		return callback;
	}

	public final synchronized DialogFactory getDialogFactory() {
		// The method is synchronized, so concurrent callers get the same lazily created instance.
		if (dialogFactory == null) {
			dialogFactory = new DialogFactory();
		}
		return dialogFactory;
	}

	public final void showMyInfoDialog() {
		if (activity != null) {
			// Dialog id 32 is created by DialogFactory.
			activity.showDialog(32);
		}
	}

	/**
	 * Saves chatleft_counter and successful_login_counter. The chat left counter is kept in the [0,100) interval.
	 */
	public final void saveCounters() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(control.getContext());
		final SharedPreferences.Editor editor = prefs.edit();

		if (chatLeftCounter != -1) {
			// Worked example: 137 is stored as 37, and the in-memory value is reduced to 37 too.
			chatLeftCounter = chatLeftCounter % 100;
			editor.putInt("chatleft_counter", chatLeftCounter);
		}

		// The in-memory value is written only once a sign-in has loaded it.
		if (successfulLogins != -1) {
			editor.putInt("successful_login_counter", successfulLogins);
		}
		// One commit writes both counters; with both still at -1 an empty edit is committed.
		editor.commit();
	}
}
