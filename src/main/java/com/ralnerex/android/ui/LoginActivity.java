/*
 * Runs the sign-in screen: it collects an ID, a password and an auto-signin flag, then connects,
 * waits for the client update check and signs in through the shared Control singleton. Field
 * values come from saved instance state first, then from the current account held by
 * AccountControl, then from default shared preferences. Control drives progress through callbacks:
 * the account listener reports sign-in success or failure, the control listener reports connection
 * results, and the update listener reports whether a client update is offered. The signinAttempts
 * counter links these callbacks, so that a sign-in requested before the connection or update check
 * finished is resumed once they do. Dialogs are managed by integer id through showDialog,
 * onCreateDialog and onPrepareDialog.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.android.control.events.UpdateEventListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.events.ClientUpdateEvent;
import com.ralnerex.util.ResourceUtils;
import com.ralnerex.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

public final class LoginActivity extends Activity implements AccountEventListener, ControlEventListener, View.OnClickListener,
		SingleInstanceEventListener, UpdateEventListener {

	/**
	 * Keys shared by the instance-state bundle and the default shared preferences, so saved and
	 * restored values use the same names.
	 */
	public static final String RALNEREX_ID = "ralnerexID";
	public static final String PASSWORD = "password";
	public static final String AUTOLOGIN = "autologin";
	public static final String SIGNIN_ATTEMPTS = "signin_attempts";
	public static final String ERROR_MESSAGE_DIALOG = "error_message_dialog";

	/**
	 * Ids for managed dialogs; onCreateDialog builds each one the first time its id is shown.
	 */
	static final int DIALOG_ERROR_MSG = 1;
	static final int DIALOG_SIGNIN = 2;
	static final int DIALOG_CONNECTING = 3;
	static final int DIALOG_LOST_PASSWORD = 4;
	static final int DIALOG_HELP = 5;
	static final int DIALOG_ABOUT = 6;

	/**
	 * These view fields stay null until onCreate restores state or populateFields looks them up,
	 * and populateFields fills only the ones still null.
	 */
	private EditText loginTxt;
	private EditText passwordTxt;
	private CheckBox autoLoginChkBox;
	private Button loginButton;
	private SharedPreferences settings;
	private Validator validator;
	/**
	 * Counts sign-in requests still waiting on a connection or update check; above zero means a
	 * connection or update callback should call signin() again, and it is reset to zero once the
	 * sign-in request is sent or fails.
	 */
	private int signinAttempts;
	/**
	 * Text for the error dialog; it is kept across recreation through the bundle and cleared when
	 * the user presses OK.
	 */
	private String errorMessageDialog;
	/**
	 * Set only when an update dialog is shown; while it is non-null, signin() does not show the
	 * Connecting dialog over it.
	 */
	private Dialog updateDialog;

	public void onCreate(Bundle savedInstanceState) {
		// Registers with Control before the layout is built, using the application context.
		Control.getInstance(getApplicationContext()).addActiveActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		validator = new Validator(this);

		View helpBtn = findViewById(R.id.question_mark);
		helpBtn.setOnClickListener(this);

		// Assumes the background resource is a BitmapDrawable; the bitmap is passed to
		// ResourceUtils to build the window background.
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.background)).getBitmap();
		Drawable d = ResourceUtils.getBackgroundDrawable(bitmap);
		getWindow().getDecorView().setBackgroundDrawable(d);

		// Restoring here assigns the view fields, so the later populateFields call in onResume
		// skips them and does not overwrite the restored text with stored account values.
		if (savedInstanceState != null) {
			String login = savedInstanceState.getString(RALNEREX_ID);
			if (login != null) {
				loginTxt = (EditText) findViewById(R.id.loginEdTxt);
				loginTxt.setText(login);
			}

			String password = savedInstanceState.getString(PASSWORD);
			if (password != null) {
				passwordTxt = (EditText) findViewById(R.id.passwordEdTxt);
				passwordTxt.setText(password);
			}

			// getBoolean returns a primitive, which is autoboxed here, so the checkbox is set
			// whenever a saved state exists, defaulting to unchecked.
			Boolean autologin = savedInstanceState.getBoolean(AUTOLOGIN, false);
			if (autologin != null) {
				autoLoginChkBox = (CheckBox) findViewById(R.id.autoLogin);
				autoLoginChkBox.setChecked(autologin.booleanValue());
			}

			errorMessageDialog = savedInstanceState.getString(ERROR_MESSAGE_DIALOG);
			if (errorMessageDialog != null)
				savedInstanceState.remove(ERROR_MESSAGE_DIALOG);

			// Restores the pending-sign-in count, so a resumed connection or update callback can
			// still continue the sign-in.
			signinAttempts = savedInstanceState.getInt(SIGNIN_ATTEMPTS);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session and logs a visit to this screen each time the activity
		// becomes visible; onStop ends the session.
		FlurryLogger.getInstance().onStartSession(this);
		FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.ACT_LOGIN);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.getInstance().onEndSession(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id not handled below leaves dialog null and falls through to the superclass.
		Dialog dialog = null;
		Spanned message;
		DialogInterface.OnKeyListener onKeyListener;
		switch (id) {

		case DIALOG_ERROR_MSG:
			// The message is taken from errorMessageDialog when the dialog is first built;
			// onPrepareDialog refreshes it when a cached dialog is shown again.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_error_title_oops)
					.setMessage(errorMessageDialog).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_ERROR_MSG);
							/* reset error message after dialog has dismissed */
							errorMessageDialog = null;
						}
					}).create();
			break;

		case DIALOG_SIGNIN:
			dialog = new ProgressDialog(this);
			// Consuming the BACK key keeps the progress dialog on screen until code dismisses it.
			onKeyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			};
			dialog.setOnKeyListener(onKeyListener);
			dialog.setTitle(R.string.dialog_signin_title);
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setMessage(getResources().getString(R.string.dialog_signin_msg));
			break;

		case DIALOG_CONNECTING:
			dialog = new ProgressDialog(this);
			onKeyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			};
			dialog.setOnKeyListener(onKeyListener);
			dialog.setTitle(R.string.dialog_connecting_title);
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setMessage(getResources().getString(R.string.dialog_connecting_msg));
			break;

		// The lost-password dialog only shows a fixed string resource with an OK button.
		case DIALOG_LOST_PASSWORD:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_lost_password_title)
					.setMessage(R.string.dialog_lost_password_msg).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_LOST_PASSWORD);
						}
					}).create();
			break;

		case DIALOG_HELP:
			// The help text resource holds HTML markup, so it is converted to a Spanned before it
			// becomes the dialog message.
			message = Html.fromHtml(getResources().getString(R.string.dialog_help_login_msg));
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_help_title).setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_HELP);
						}
					}).create();
			break;

		case DIALOG_ABOUT:
			dialog = new AboutDialog(this);
			break;
		}

		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ERROR_MSG:
			// Managed dialogs are cached, so the message is set again here in case
			// errorMessageDialog changed since the dialog was built.
			if (errorMessageDialog != null)
				((AlertDialog) dialog).setMessage(errorMessageDialog);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The auto-signin preference is written by a successful sign-in in
		// stateChanged(AccountEvent).
		boolean autoSigin = settings.getBoolean(AUTOLOGIN, false);
		boolean autoReconnect = getIntent().getBooleanExtra("com.ralnerex.android.autoreconnect", false);

		// Makes this activity the receiver of client update events while it is in the foreground;
		// onPause clears this again.
		Control.getInstance().setOnUpdateEventListener(this);
		Control.getInstance().getNotificationControl().setBackgroundNotificationsEnabled(false);

		// Must run before the credential check below, because it guarantees that loginTxt and
		// passwordTxt are set.
		populateFields();
		boolean hasCredentialsFilledOut = ((loginTxt.getText().toString().length() > 0) && (passwordTxt.getText()
				.toString().length() > 0));

		// An auto-reconnect intent takes priority. Its extra is replaced by showautoreconnectmsg,
		// so the flag is consumed once here but is still readable by stateChanged and signin()
		// later.
		if (autoReconnect) {
			getIntent().removeExtra("com.ralnerex.android.autoreconnect");
			getIntent().putExtra("com.ralnerex.android.showautoreconnectmsg", true);
			// We pass true if this is an automatic reconnect... we don't want to show the connecting message
			signin(true);
		} else if (autoSigin && hasCredentialsFilledOut) {
			// We have stored credentials... show message on our normal signin page
			signin(false);
		} else {
			// An error passed in by the launching intent is shown once, and the extra is removed
			// so that a later resume does not show it again.
			String error = getIntent().getStringExtra("com.ralnerex.android.showError");
			if (error != null && error.length() > 0) {
				showMessageDialog(error);
				getIntent().removeExtra("com.ralnerex.android.showError");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The listener is cleared only if it still points at this activity, so a listener set
			// by another activity is left alone.
			if (Control.getInstance().getOnUpdateEventListener() == this) {
				Control.getInstance().setOnUpdateEventListener(null);
			}
		}
		catch (IllegalStateException e) {
			// ignore, Control may be null in destroying stage
			Log.e(LoginActivity.class.getSimpleName(), "problem onPause() ignored", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater loginMenuInflater = getMenuInflater();
		loginMenuInflater.inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_about:
			showDialog(DIALOG_ABOUT);
			break;
		// Opening the signup screen also finishes this activity.
		case R.id.item_create_eid:
			Intent newIntent = new Intent(LoginActivity.this, SignupActivity.class);
			startActivity(newIntent);
			finish();
			break;
		case R.id.item_lostpassword:
			showDialog(DIALOG_LOST_PASSWORD);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Control.getInstance may throw IllegalStateException during teardown; control then stays
		// null and the unregistering is skipped.
		Control control = null;
		try {
			control = Control.getInstance();
		}
		catch (IllegalStateException e) {
			// ignore, Control can be null in this stage
		}
		if (control != null) {
			try {
				control.getAccountControl().unregisterListener(this);
				control.unregisterListener(this);

			}
			finally {
				// Placed in finally so the activity is removed from Control's active list even if
				// unregistering a listener throws.
				control.removeActiveActivity(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current field text under the same keys that onCreate reads back.
		outState.putString(LoginActivity.RALNEREX_ID, loginTxt.getText().toString());
		outState.putString(LoginActivity.PASSWORD, passwordTxt.getText().toString());
		outState.putBoolean(LoginActivity.AUTOLOGIN, autoLoginChkBox.isChecked());
		outState.putInt(LoginActivity.SIGNIN_ATTEMPTS, signinAttempts);

		if (errorMessageDialog != null)
			outState.putString(ERROR_MESSAGE_DIALOG, errorMessageDialog);
	}

	private void populateFields() {

		Control control = Control.getInstance();
		AccountControl accountControl = control.getAccountControl();
		// Registering here on each resume is what delivers sign-in success and failure to
		// stateChanged(AccountEvent); onDestroy unregisters.
		accountControl.registerListener(this);
		EAccount eaAccount = accountControl.getEAccount();

		if (loginTxt == null) {
			loginTxt = (EditText) findViewById(R.id.loginEdTxt);
			String userName;
			// Values come from the account held by AccountControl when there is one; otherwise the
			// last values saved in preferences are used, with an empty ID by default.
			if (eaAccount != null)
				userName = eaAccount.getUser();
			else
				userName = settings.getString(RALNEREX_ID, "");

			loginTxt.setText(userName);
		}

		if (passwordTxt == null) {
			passwordTxt = (EditText) findViewById(R.id.passwordEdTxt);
			String password;
			if (eaAccount != null)
				password = eaAccount.getPassword();
			else
				password = settings.getString(PASSWORD, "");
			passwordTxt.setText(password);
		}

		if (autoLoginChkBox == null) {
			autoLoginChkBox = (CheckBox) findViewById(R.id.autoLogin);
			if (eaAccount != null)
				autoLoginChkBox.setChecked(eaAccount.isAutoSignin());
			else
				autoLoginChkBox.setChecked(settings.getBoolean(AUTOLOGIN, false));
		}

		if (loginButton == null) {
			loginButton = (Button) findViewById(R.id.loginButton);
			loginButton.setOnClickListener(this);
		}
	}

	@Override
	public void stateChanged(final AccountEvent event) {
		// Callback method from Control -> AccountControl -> AccountEventListener
		AccountControl accountControl = Control.getInstance().getAccountControl();

		// On success, the account's ID, password and auto-signin flag are saved, so the next
		// launch can fill the fields and auto-sign in from onResume.
		if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_SIGNIN_OK)) {
			// Save the most recent user account credentials
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putString(LoginActivity.RALNEREX_ID, accountControl.getEAccount().getUser());
			settingsEditor.putString(LoginActivity.PASSWORD, accountControl.getEAccount().getPassword());
			settingsEditor.putBoolean(LoginActivity.AUTOLOGIN, accountControl.getEAccount().isAutoSignin());
			settingsEditor.commit();

			// Start MainActivity
			Intent contactListIntent = new Intent(this, MainActivity.class);
			// Tell MainActivity whether or not this is an autoreconnect
			Boolean autoReconnect = getIntent().getBooleanExtra("com.ralnerex.android.showautoreconnectmsg", false);
			contactListIntent.putExtra("com.ralnerex.android.autoreconnect", autoReconnect);

			if (autoReconnect) {
				// On an autoreconnect, wait 2 seconds before starting the next activity
				try {
					// Blocks the calling thread for 2000 ms before MainActivity starts.
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					// ignore
				}
			}
			startActivity(contactListIntent);
			// End the activity
			finish();
		}
		else if (event.getType().equals(AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED)) {
			// For now, disconnect so the user can attempt to sign in again
			Control.getInstance().disconnect();
			// Clears any pending sign-in, so later connection or update callbacks do not retry on
			// their own.
			signinAttempts = 0;

			// The failure callback may arrive off the UI thread, so the dialog work is posted to
			// it.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						LoginActivity.this.dismissDialog(DIALOG_SIGNIN);
					}
					catch (IllegalArgumentException iae) {
						// The dialog wasn't showing, ignore the exception and show the error message.
					}
					String message;
					// Event data is shown when it is a String; any other payload falls back to the
					// generic sign-in failure text.
					if (event.getData() instanceof String) {
						message = (String) event.getData();
					}
					else {
						message = getResources().getString(R.string.error_fail_to_signin);
					}
					showMessageDialog(message);
				}
			});
		}
	}

	/**
	 * Entry point for the login button and for resumed sign-ins; nothing happens unless both
	 * fields pass validation.
	 */
	private void signin() {
		if (fieldsValidated()) {
			// Only show the connecting message if it's not an automatic reconnect
			boolean autoReconnect = getIntent().getBooleanExtra("com.ralnerex.android.showautoreconnectmsg", false);
			signin(autoReconnect);
		}
	}

	/**
	 * The flag skips the update-confirmed check when already connected. Example: the user taps
	 * login while offline, so attempts go from 0 to 1 and a connection starts.
	 * CONNECTION_ESTABLISHED then calls signin(), moving attempts to 2; if the update is
	 * confirmed, attempts reset to 0 and the sign-in is sent.
	 */
	private void signin(boolean dontShowConnectingMsg) {
		AccountControl accountControl = Control.getInstance().getAccountControl();
		EAccount eaAccount = prepareEAccount();
		// Counted before the connection check, so attemptToConnect and the later callbacks see a
		// pending sign-in.
		signinAttempts++;

		if (Control.getInstance().isConnected()) {
			// if we are autoconnecting, make sure we have the latest ClientRecommendation -- waits for update check
			if (Control.getInstance().isUpdateConfirmed() || dontShowConnectingMsg) {
				signinAttempts = 0;

				// sign in if we are sure we have the latest ClientRecommendation
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(DIALOG_SIGNIN);
					}
				});
				// Registering here means connection events that arrive during the sign-in reach
				// stateChanged(ControlEvent).
				Control.getInstance().registerListener(this);
				accountControl.signin(eaAccount);
			} else {
				// otherwise show the Connecting... dialog if the update dialog was never created
				if (updateDialog == null) {
					showConnectingDialog();
				}
			}
		}
		else {
			// attempt to connect -- ensures we have the latest version immediately after success && then signin to eb
			// server
			attemptToConnect();
		}
	}

	/**
	 * Builds a new account from the raw field text, without trimming, unlike validation, which
	 * trims.
	 */
	private EAccount prepareEAccount() {
		String username = loginTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		boolean autoLogin = autoLoginChkBox.isChecked();
		EAccount eaAccount = new EAccount(username, password);
		eaAccount.setAutoSignin(autoLogin);

		return eaAccount;
	}

	private boolean fieldsValidated() {
		// Short-circuits, so the password is checked only after the ID passes, and at most one
		// field error is shown per attempt.
		return validateField(loginTxt)
				&& validateField(passwordTxt);
	}

	/**
	 * Returns true for a view id not listed here, because validation stays null.
	 */
	private boolean validateField(View v) {
		Validator.Validation validation = null;
		String data;
		switch (v.getId()) {
		case R.id.loginEdTxt:
			data = loginTxt.getText().toString().trim();
			validation = validator.validateRalnerexID(data);
			if (!validation.isValid()) {
				showFieldValidationError(loginTxt, validation.getError());
			}
			break;
		case R.id.passwordEdTxt:
			data = passwordTxt.getText().toString().trim();
			validation = validator.validatePassword(data);
			if (!validation.isValid()) {
				showFieldValidationError(passwordTxt, validation.getError());
			}
			break;
		}

		return (validation != null) ? validation.isValid() : true;
	}

	/**
	 * Posted to the UI thread because validation can run from the timer thread when a connection
	 * callback resumes sign-in.
	 */
	private void showFieldValidationError(final EditText field, final String errorMsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				field.setError(errorMsg);
			}
		});
	}

	private void showConnectingDialog() {
		// Registers for control events so the connection result can dismiss this dialog.
		Control.getInstance().registerListener(this);
		runOnUiThread(new Runnable() {
			public void run() {
				showDialog(DIALOG_CONNECTING);
			}
		});
	}

	private void attemptToConnect() {
		// The Connecting dialog is shown only when a sign-in is pending; the service is started
		// with the trimmed ID either way.
		if (signinAttempts > 0) {
			showConnectingDialog();
		}
		Control.getInstance().startConnectService(loginTxt.getText().toString().trim());
	}

	/**
	 * Removing the cached dialog first makes onCreateDialog rebuild it with the new message;
	 * removeDialog throws if the id was never created, which is ignored.
	 */
	private void showMessageDialog(String message) {
		errorMessageDialog = message;
		try {
			removeDialog(DIALOG_ERROR_MSG);
		}
		catch (IllegalArgumentException iae) {
			// ignore it, just means DIALOG_ERROR_MSG wasn't referenced
		}
		showDialog(DIALOG_ERROR_MSG);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On BACK, a non-empty ID and the password are saved to preferences before the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginTxt != null && passwordTxt != null) {
				if (loginTxt.getText().length() > 0) {
					SharedPreferences.Editor settingsEditor = settings.edit();
					settingsEditor.putString(RALNEREX_ID, loginTxt.getText().toString());
					settingsEditor.putString(PASSWORD, passwordTxt.getText().toString());
					settingsEditor.commit();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void stateChanged(ControlEvent event) {
		// On a connection failure, this activity stops listening and the pending count is cleared,
		// so nothing resumes the sign-in.
		if (event.getType().equals(ControlEvent.Type.CONNECTION_FAIL)) {
			Control.getInstance().unregisterListener(this);
			// Dismiss the dialogs if they're showing and show the error message
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						LoginActivity.this.dismissDialog(DIALOG_CONNECTING);
					}
					catch (IllegalArgumentException iae) {
						// The dialog wasn't showing.
					}
					showMessageDialog(getString(R.string.error_fail_to_connect));
				}
			});
			signinAttempts = 0;
		}
		else if (event.getType().equals(ControlEvent.Type.CONNECTION_ESTABLISHED)) {
			// A one-shot Timer delays the follow-up by 2000 ms; its task runs on the timer's own
			// thread, which is why dialog dismissal is posted to the UI thread.
			final Timer timer = new Timer();
			TimerTask dismissConnectingDialog = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								LoginActivity.this.dismissDialog(DIALOG_ERROR_MSG);
							}
							catch (IllegalArgumentException iae) {
								// The dialog wasn't showing.
							}
							try {
								LoginActivity.this.dismissDialog(DIALOG_CONNECTING);
							}
							catch (IllegalArgumentException iae) {
								// The dialog wasn't showing.
							}
						}
					});

					// The listener is removed before signin() can register it again, so a resumed
					// sign-in still receives later connection events.
					Control.getInstance().unregisterListener(LoginActivity.this);
					if (LoginActivity.this.signinAttempts > 0) {
						// resume the signin routine -- retrieves the latest ClientRecommendation
						LoginActivity.this.signin();
					}
					// Cancelling the timer after its single task ends its background thread.
					timer.cancel();
				}
			};
			timer.schedule(dismissConnectingDialog, 2000L);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_mark:
			showDialog(DIALOG_HELP);
			break;
		case R.id.loginButton:
			signin();
			break;
		default:
			break;
		}
	}

	@Override
	public void stateChanged(final ClientUpdateEvent event) {
		/*
		 * If an update with a URL is available, show an update dialog; a mandatory update cannot be cancelled.
		 * Otherwise the update check is confirmed and a pending signin resumes.
		 */
		if (event != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						LoginActivity.this.dismissDialog(DIALOG_CONNECTING);
					}
					catch (IllegalArgumentException iae) {
						// The dialog wasn't showing.
					}
				}
			});
			if (!event.isUpdateAvailable() || event.getUpdateUrl() == null) {
				// no update to offer -> proceed
				Control control = Control.getInstance();
				// Marking the update as confirmed lets the next signin() pass its
				// isUpdateConfirmed check and send the sign-in request.
				control.setUpdateConfirmed(true);
				control.onClientNeedsUpdateEvent(null);
				if (signinAttempts > 0) {
					signin();
				}
			}
			else {
				// Construct dialog with update message and buttons (cancel|update)
				final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.update_available);
				// A mandatory update gets no cancel button and cannot be closed with BACK, so only
				// the OK path is left.
				builder.setMessage(event.getUpdateMessage()).setIcon(android.R.drawable.ic_dialog_alert);
				if (!event.isMandatory()) {
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!event.isMandatory()) {
								Control control = Control.getInstance();
								control.setUpdateConfirmed(true);
								control.onClientNeedsUpdateEvent(null);
								if (LoginActivity.this.signinAttempts > 0) {
									LoginActivity.this.signin();
								}
							}
						}
					});
				} else {
					// Disallow back button to cancel out of dialog
					builder.setCancelable(false);
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Open the update URL
						final Uri uri = Uri.parse(event.getUpdateUrl());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						// For a mandatory update, the activity is closed and ConnectionService
						// stopped after the update URL is opened; otherwise the flow is the same
						// as cancelling.
						if (event.isMandatory()) {
							// Cancel the whole activity and service
							finish();
							stopService(new Intent(LoginActivity.this, ConnectionService.class));
						} else {
							// The user has chosen to update
							Control control = Control.getInstance();
							control.setUpdateConfirmed(true);
							control.onClientNeedsUpdateEvent(null);
							if (LoginActivity.this.signinAttempts > 0) {
								LoginActivity.this.signin();
							}
						}
					}
				});
				// The builder may be set up on the calling thread, but the dialog is created and
				// shown on the UI thread, and stored in updateDialog so signin() stops showing the
				// Connecting dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						updateDialog = builder.create();
						updateDialog.show();
					}
				});
			}
		}
	}

	/**
	 * Package-private read access to the pending error message text.
	 */
	String getErrorMessageDialog() {
		return errorMessageDialog;
	}

}
