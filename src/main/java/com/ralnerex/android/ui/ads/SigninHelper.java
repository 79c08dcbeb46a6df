/*
 * Drives sign-in for an AbstractSigninActivity, either with an eID or through an IM network, by
 * calling the AppControl singleton and reacting to the account, control and error events it sends
 * back. signIn stores the credentials and calls attemptSignin, which checks connection and session
 * state and then signs the eID in or creates a throwaway eID and connects an IM account. Event
 * callbacks advance the flow, report failures by posting Runnables to the activity's UI thread,
 * and on success save credentials to shared preferences. retryCount and pendingResult are shared
 * by the callbacks and decide when a sign-in is retried.
 */
package com.ralnerex.android.ui.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.AccountUtils;
import com.ralnerex.android.ui.AbstractSigninActivity;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.android.control.events.GenericListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.sdk.events.ErrorEvent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Timer;

public final class SigninHelper implements AccountListener, ControlListener,
		GenericListener {

	private final SharedPreferences preferences;
	private IMAccount.IMType imType;
	private String accountName;
	private String password;
	/**
	 * Incremented on each attemptSignin call and reset to 0 when its checks pass or a failure is
	 * reported; a positive value makes disconnect show the wait dialog, makes
	 * CONNECTION_ESTABLISHED schedule ConnectionTimeoutTask, and lets clearPendingResult call
	 * attemptSignin again.
	 */
	int retryCount;
	/**
	 * Package-visible so the Runnables in this package can reach it; setActivity replaces it.
	 */
	AbstractSigninActivity activity;
	private IMAccount imAccount;
	/**
	 * Last ErrorEvent from onGenericEvent still waiting on the user; while it is non-null,
	 * attemptSignin does not show the wait dialog.
	 */
	private ErrorEvent pendingResult;
	/**
	 * Set by signInWithSavedCredentials so saved credentials are tried once per helper; it also
	 * gates the online flag of an eID sign-in.
	 */
	private volatile boolean autoLoginAttempted = false;

	/**
	 * Registers for account events and as the AppControl event listener, so error events reach
	 * onGenericEvent.
	 */
	public SigninHelper(AbstractSigninActivity activity) {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(activity
						.getApplicationContext());
		AppControl.getInstance().getAccountControl().addAccountListener(this);
		AppControl.getInstance().setEventListener(this);
		this.activity = activity;
	}

	/**
	 * Checks connection, then the session flag, then eID consistency, returning early at the first
	 * failing step; only when all pass is retryCount reset and a sign-in started.
	 */
	final void attemptSignin() {
		retryCount++;
		// Without a connection, sign out and hand off to disconnect, which re-registers this
		// listener so the next connection event drives the flow; retryCount stays above zero here.
		if (!AppControl.getInstance().isConnected()) {
			AppControl.getInstance().signOutNow();
			disconnect();
			return;
		}

		// An unflagged session waits; clearPendingResult flags it and calls back here while
		// retryCount is positive.
		if (!AppControl.getInstance().isSessionFlagged()) {
			if (pendingResult == null) {
				activity.showWaitDialog();
			}
			return;
		}

		AccountController accountController = AppControl.getInstance()
				.getAccountControl();
		// An eID sign-in (imType null) while an account is already current is treated as the wrong
		// eID, so the session is dropped and reconnected.
		if (imType == null && accountController.getCurrentAccountInfo() != null) {
			Log.w("SigninHelper", "Disconnecting because logged in eID is wrong.");
			AppControl.getInstance().disconnect();
			AppControl.getInstance().signOutNow();
			disconnect();
			return;
		}

		retryCount = 0;
		showConnectingDialog();
		AppControl.getInstance().addListener(this);

		// instanceof is false for null, so this branch runs for any non-null imType.
		if (imType instanceof IMAccount.IMType) {
			// a random eID to sign in with the third-party network
			SecureRandom random = new SecureRandom();
			// The eID is "A", the build setting, "_" and 64 random bits in base 32, so each
			// attempt creates a new account; onAccountEvent signs it in on EA_ACCOUNT_CREATED_OK.
			String dummyEID = "A" + AppControl.getInstance().getSdkSettings().translate("ralnerex.client.build")
					+ "_" + new BigInteger(64, random).toString(32);
			String dummyPassword = new BigInteger(64, random).toString(32);
			EAccount account = new EAccount(dummyEID, dummyPassword);
			account.updatePersonalMessage("fake@mail.example");
			account.setGender('F');
			account.setBirthDate(1, 1, 1800);
			accountController.createEAccount(account);

			// FBCONNECT without an account name goes through OAuth, and the flow resumes at
			// OAUTH_PARAMS_AVAILABLE in onControlEvent.
			if (imType == IMAccount.IMType.FBCONNECT && accountName == null) {
				// oauth
				AppControl.getInstance().setBatterySaving(true);
				AppControl.getInstance().requestOAuthParams(IMAccount.IMType.FBCONNECT);
			} else {
				try {
					// Success arrives as IM_ACCOUNT_SIGNIN_OK or IM_ACCOUNT_ADD_OK and is matched
					// against the imAccount stored here.
					imAccount = accountController.addAccount(imType.name(),
							accountName, false);
					imAccount.setPassword(password);
					imAccount.setOnline(true);
					accountController.connectAccount(imAccount);
				} catch (UnsupportedNetworkException e) {
					activity.runOnUiThread(new ShowUnsupportedNetworkToast(this));

				}
			}
		} else {
			// login with eID
			EAccount account = new EAccount(accountName, password);
			// Online only for the automatic attempt when autologin is saved and the saved eID
			// equals accountName; onSigninSuccess writes this flag back as autologin.
			account.setOnline(autoLoginAttempted
					&& preferences.getBoolean("autologin",false)
					&& preferences.getString("ralnerexID","").equals(accountName));
			accountController.signInEAccount(account);
		}
	}

	private void showConnectingDialog() {
		if (activity != null) {
			activity.runOnUiThread(new ShowConnectingDialog(this));
		}
	}

	/**
	 * Saves the current eID, password, online flag, screen name and encoded account list with a
	 * synchronous commit, then saves the session, starts the service and lets the activity clean
	 * up.
	 */
	private void onSigninSuccess() {
		AccountController accountController = AppControl.getInstance()
				.getAccountControl();
		SharedPreferences.Editor editor = preferences.edit();
		EAccount eAccount = accountController.getCurrentAccountInfo();
		editor.putString("ralnerexID",
				eAccount.getUserId());
		editor.putString("password",
				eAccount.getPassword());
		editor.putBoolean("autologin",
				eAccount.isOnline());
		editor.putString("screen_name",
				accountController.getUsername());
		editor.putString("logged_in_accounts",
				AccountUtils.encodeAccounts(accountController.getAccounts()));
		editor.commit();
		AppControl.getInstance().saveSession();
		AppControl.getInstance().startService();
		if (activity != null) {
			activity.cleanup();
		}
	}

	/**
	 * Called only from attemptSignin after retryCount was incremented, so the wait dialog is shown
	 * whenever an activity is set.
	 */
	private void disconnect() {
		if (retryCount > 0) {
			if (activity != null) {
				activity.showWaitDialog();
			}
		}
		AppControl.getInstance().addListener(this);
		AppControl.getInstance().setServerUrl(accountName);
	}

	public final ErrorEvent getPendingResult() {
		return pendingResult;
	}

	public final void setActivity(AbstractSigninActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each branch returns, so at most one runs per event; unmatched types are ignored.
	 */
	@Override
	public final void onAccountEvent(AccountEvent accountEvent) {
		String nmsg = "ACCOUNTEVENT: " + accountEvent.toString();
		AccountController accountController = AppControl.getInstance()
				.getAccountControl();
		if (accountEvent.getType().equals(
				AccountEvent.Type.EA_ACCOUNT_SIGNIN_OK)) {
			// a network sign-in succeeds once its own account signs in (IM_ACCOUNT_SIGNIN_OK)
			if (imType == null) {
				onSigninSuccess();
			}
			return;
		}
		// Sign-in failure is reported only on the eID path; on the network path this event falls
		// through and is ignored.
		if (imType == null
				&& accountEvent.getType().equals(
						AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED)) {
			Log.w("SigninHelper", "Disconnecting because eID signin failed.");
			AppControl.getInstance().disconnect();
			retryCount = 0;
			if (activity != null) {
				activity.runOnUiThread(new ShowAccountErrorRunnable(this,
						accountEvent));
			}
			return;
		}
		if (accountEvent.getType().equals(
				AccountEvent.Type.EA_ACCOUNT_CREATED_FAILED)) {
			Log.w("SigninHelper", "Disconnecting because eID creation failed.");
			AppControl.getInstance().disconnect();
			retryCount = 0;
			if (activity != null) {
				activity.runOnUiThread(new ShowAccountFailureRunnable(this,
						accountEvent));
			}
			return;
		}
		// The throwaway eID created in attemptSignin is signed in right after creation.
		if (accountEvent.getType().equals(
				AccountEvent.Type.EA_ACCOUNT_CREATED_OK)) {
			accountController.signInEAccount(accountController
					.getCurrentAccountInfo());
			return;
		}

		// Retries the whole attemptSignin chain, which increments retryCount again.
		if (accountEvent.getType().equals(AccountEvent.Type.EA_CHECK_FAILED)) {
			attemptSignin();
			return;
		}

		if (accountEvent.getType().equals(AccountEvent.Type.OAUTH_OK)) {
			// The account from the event becomes imAccount so later IM_ACCOUNT_* events match it.
			imAccount = (IMAccount) accountEvent.getAccount();
			imAccount.setOnline(true);
			accountController.changeAccountStatus(imAccount,
					OnlineStatus.ONLINE);
			return;
		}

		if (accountEvent.getType().equals(AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK)) {
			// Events for other IM accounts are ignored by comparing with imAccount.
			if (imAccount != null && imAccount.equals(accountEvent.getAccount())) {
				accountController.setCurrentAccount(accountController
						.getCurrentAccountInfo());
				onSigninSuccess();
			}
			return;
		}

		if (accountEvent.getType()
				.equals(AccountEvent.Type.IM_ACCOUNT_ADD_OK)) {
			if (imAccount != null && imAccount.equals(accountEvent.getAccount())) {
				onSigninSuccess();
			}
			return;
		}

		// Both add and login failures clear retries and show the same IM account error.
		if (accountEvent.getType().equals(
				AccountEvent.Type.IM_ACCOUNT_ADD_FAILED)
				|| accountEvent.getType().equals(
						AccountEvent.Type.IM_ACCOUNT_LOGIN_FAILED)) {
			retryCount = 0;
			if (activity != null) {
				activity.runOnUiThread(new ShowImAccountErrorRunnable(this,
						accountEvent));
			}
			return;
		}

		if (accountEvent.getType().equals(
				AccountEvent.Type.IM_ACCOUNT_DISCONNECTED)) {
			// Only a disconnect of this helper's own IM account removes it from the list and drops
			// the connection.
			if (imAccount != null && imAccount.equals(accountEvent.getAccount())) {
				accountController.getAccounts().remove(accountEvent.getAccount());
				AppControl.getInstance().disconnect();
				retryCount = 0;
				activity.runOnUiThread(new ShowInvalidCredentialsRunnable(this, accountEvent));
			}
			return;
		}

		// A failed OAuth only removes the connecting dialog.
		if (accountEvent.getType().equals(AccountEvent.Type.OAUTH_FAILED)) {
			retryCount = 0;
			if (activity != null) {
				activity.runOnUiThread(new DismissDialogTask(this));
			}
			return;
		}

		if (accountEvent.getType().equals(AccountEvent.Type.OAUTH_IN_PROGRESS)) {
			showConnectingDialog();
			return;
		}

	}

	@Override
	public final void onControlEvent(ControlEvent controlEvent) {
		String nmsg = "CONTROL EVENT: " + controlEvent.toString();
		// A connection failure stops listening and clears retries, so later attempts need a new
		// call.
		if (controlEvent.getType().equals(ControlEvent.Type.CONNECTION_FAIL)) {
			AppControl.getInstance().removeListener(this);
			if (activity != null) {
				activity.runOnUiThread(new ShowNoInternetErrorRunnable(this));
			}
			retryCount = 0;
			return;
		}

		if (controlEvent.getType().equals(
				ControlEvent.Type.CONNECTION_ESTABLISHED)) {
			if (activity != null) {
				activity.runOnUiThread(new DismissSigninErrorDialogRunnable(this));
			}
			// On a retry, ConnectionTimeoutTask runs two seconds later on a new Timer that it is
			// given.
			if (retryCount > 0) {
				final Timer timer = new Timer();
				timer.schedule(new ConnectionTimeoutTask(this, timer),
						2 * 1000L);
			}
			return;
		}

		if (controlEvent.getType().equals(
				ControlEvent.Type.OAUTH_PARAMS_AVAILABLE)) {
			// Stop listening before starting the login task on the UI thread.
			AppControl.getInstance().removeListener(this);
			if (activity != null) {
				activity.runOnUiThread(new StartFacebookLoginTask(this));
			}
			return;
		}
		if (controlEvent.getType().equals(
				ControlEvent.Type.OAUTH_PARAMS_REQUEST_FAIL)) {
			// Stop listening, then dismiss dialog 18 and show a short toast.
			AppControl.getInstance().removeListener(this);
			if (activity != null) {
				activity.dismissDialog(18);
				AndroidUtils.showToastText(activity,
						"Logging in through Facebook is temporarily unavailable.", Toast.LENGTH_SHORT, false);
			}
			return;
		}
	}

	/**
	 * A null imType selects eID sign-in with accountName as the eID; a non-null one selects the
	 * network path.
	 */
	public final void signIn(
			IMAccount.IMType imType,
			String accountName,
			String password) {
		this.imType = imType;
		this.accountName = accountName;
		this.password = password;
		attemptSignin();
	}

	@Override
	public final void onGenericEvent(ErrorEvent result) {
		if (result != null) {
			pendingResult = result;
			if (activity != null) {
				activity.runOnUiThread(new ShowPendingResultDialog(this, result));
			}

			if (!result.isRecoverable() || result.getExtra() == null) {
				clearPendingResult();
			}

		}
	}

	/**
	 * force skips the saved autologin flag but not autoLoginAttempted; missing preferences default
	 * to empty strings.
	 */
	public final void signInWithSavedCredentials(final boolean force) {
		if ((force || preferences.getBoolean(
				"autologin", false)) && !autoLoginAttempted) {
			autoLoginAttempted = true;
			signIn(null,
					preferences.getString(
							"ralnerexID", ""),
					preferences.getString(
							"password", ""));
		}
	}

	/**
	 * Drops the pending error and stops retrying.
	 */
	public final void cancel() {
		pendingResult = null;
		retryCount = 0;
	}

	/**
	 * A terminal pending result is kept and nothing else happens; otherwise the result is dropped,
	 * the session flagged, the last event cleared, and attemptSignin runs again when retryCount is
	 * positive.
	 */
	public final void clearPendingResult() {
		if (pendingResult == null || !pendingResult.isTerminal()) {
			pendingResult = null;
			AppControl appControl = AppControl.getInstance();
			appControl.markSessionFlagged(true);
			appControl.setLastEvent(null);
			if (retryCount > 0) {
				attemptSignin();
			}
		}
	}
}
