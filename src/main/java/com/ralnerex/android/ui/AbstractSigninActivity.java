/*
 * Base activity for sign-in screens that routes sign-in requests to a SigninHelper and manages the
 * sign-in dialogs through the activity's managed-dialog ids. The helper lives in a static field,
 * so it outlives one activity instance; onResume points it at the current instance and cleanup
 * detaches it from AppControl and discards it before calling the subclass hook onReset. An error
 * text travels through errorMessage: showErrorMessage sets it, onSaveInstanceState and onCreate
 * carry it across recreation, onResume also takes it from an intent extra, and onCreateDialog and
 * onPrepareDialog put it into the error dialog.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.ads.SigninHelper;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.events.ErrorEvent;

public abstract class AbstractSigninActivity extends Activity
{

	// Dialog ids
	private static final int ID_DIALOG_SIGNING_IN_ERROR = 17;
	private static final int ID_DIALOG_SIGNING_IN = 18;
	private static final int ID_DIALOG_EULA_CHECK = 19;
	private static final int ID_DIALOG_SIGNING_IN_ERROR_CAPTCHA = 20;

	/**
	 * Uses the runtime subclass's simple name, so each concrete sign-in screen gets its own tag.
	 */
	protected final String tag = getClass().getSimpleName();

	// Class attributes
	static SigninHelper signinHelper;
	/**
	 * Passed straight to the helper when signing in with saved credentials.
	 */
	protected boolean autoSignIn = false;
	protected SharedPreferences preferences;

	// Dialog attributes
	String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// restore a pending error message
		if (null != savedInstanceState) {
			// Restores text saved by onSaveInstanceState under the same key, so an error shown
			// before recreation can be shown again by the rebuilt dialog.
			errorMessage = savedInstanceState.getString("error_message_dialog");
			if (null != errorMessage) {
				savedInstanceState.remove("error_message_dialog");
			}
		}
	}

	protected final void signInWith(IMType type, String username, String password) {
		// The helper is created lazily on first sign-in and then shared, because the field is
		// static, by every later call until cleanup clears it.
		if (signinHelper == null) {
			signinHelper = new SigninHelper(this);
		}
		signinHelper.signIn(type, username, password);
	}

	protected final void signIn() {
		if (signinHelper == null) {
			signinHelper = new SigninHelper(this);
		}
		signinHelper.signInWithSavedCredentials(autoSignIn);
	}

	/**
	 * Show error dialog with the given message.
	 * 
	 * @param errorMessage The message to show
	 */
	public final void showErrorMessage(String errorMessage) {
		// Stored before showing because onCreateDialog and onPrepareDialog read the message from
		// this field, not from the parameter.
		this.errorMessage = errorMessage;
		try {
			// Removing the cached dialog first makes showDialog build a fresh one with the new
			// message.
			removeDialog(ID_DIALOG_SIGNING_IN_ERROR);
		} catch (IllegalArgumentException e) {
			// suppress: removeDialog throws exception if the dialog doesn't exist
		}
		showDialog(ID_DIALOG_SIGNING_IN_ERROR);
	}

	public final void cleanup() {
		if (signinHelper != null) {
			SigninHelper tmpSigninHelper = signinHelper;
			AppControl control = null;
			// getInstance throws IllegalStateException when the controller is unavailable; then
			// the listener removal is skipped and only the helper reference is dropped.
			try {
				control = AppControl.getInstance();
			} catch (IllegalStateException e) {
				// control is not available
			}
			// cleanup after us
			if (control != null) {
				control.getAccountControl().removeAccountListener(tmpSigninHelper);
				control.removeListener(tmpSigninHelper);
				// The event listener is cleared only while it is still this helper, so a listener
				// set by someone else is left in place.
				if (control.getEventListener() == tmpSigninHelper) {
					control.setEventListener(null);
				}
			}
			signinHelper = null;
		}

		// Runs whether or not a helper existed, so subclasses always get the reset hook.
		onReset();
	}

	protected abstract void onReset();

	/**
	 * Posted to the UI thread so callers on background threads can show the spinner.
	 */
	public final void showWaitDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(ID_DIALOG_SIGNING_IN);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progress = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		// The message given at creation covers only the first showing; reused instances get the
		// current text in onPrepareDialog.
		case ID_DIALOG_SIGNING_IN_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.sign_in_error_title).setMessage(errorMessage)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.sign_in_error_ok, new ErrorDialogListener(AbstractSigninActivity.this)).create();
			break;

		case ID_DIALOG_SIGNING_IN:
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setTitle(R.string.sign_in_wait_title);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getResources().getString(R.string.sign_in_wait_message));
			progress.setCancelable(false);
			break;

		case ID_DIALOG_EULA_CHECK:
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setTitle(R.string.sign_in_wait_title_terms);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getResources().getString(R.string.sign_in_wait_message_terms));
			progress.setCancelable(false);
			break;

		// Reads the pending error from the helper, so this dialog requires a helper holding a
		// result; an unrecoverable error adds a cancel button, while a recoverable one is made
		// non-cancelable so the user has to press OK.
		case ID_DIALOG_SIGNING_IN_ERROR_CAPTCHA:
			ErrorEvent errorEvent = signinHelper.getPendingResult();
			builder = new AlertDialog.Builder(this).setTitle(R.string.sign_in_error_captcha_title);
			builder.setMessage(errorEvent.getMessage()).setIcon(android.R.drawable.ic_dialog_alert);
			if (!errorEvent.isRecoverable()) {
				builder.setNegativeButton(android.R.string.cancel, new NegativeClickListener(this));
			} else {
				builder.setCancelable(false);
			}
			builder.setPositiveButton(R.string.ok,
					new SigninLinkClickListener(this, errorEvent));
			dialog = builder.create();
			break;
		}
		// Ids this class does not build fall through to the platform default.
		if (dialog == null) {
			return super.onCreateDialog(id);
		} else {
			return dialog;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if ((id == ID_DIALOG_SIGNING_IN_ERROR) && (errorMessage != null)) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(errorMessage);
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (signinHelper != null) {
			signinHelper.setActivity(this);
		}

		// Called on every resume of a sign-in screen.
		AppControl.getInstance().getEventControl().setActive(false);

		// check if an error message is in the intent
		String errorMessage = getIntent().getStringExtra("com.ralnerex.android.showError");
		// The extra is removed once shown so the same error does not reappear on the next resume
		// of this intent.
		if ((errorMessage != null) && (errorMessage.length() > 0)) {
			showErrorMessage(errorMessage);
			getIntent().removeExtra("com.ralnerex.android.showError");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// keep the error message so the error dialog can be re-created
		if (errorMessage != null) {
			outState.putString("error_message_dialog", errorMessage);
		}
	}

}
