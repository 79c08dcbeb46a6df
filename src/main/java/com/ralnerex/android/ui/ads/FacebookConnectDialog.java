/*
 * Drives the Facebook connect flow. Launching starts FacebookConnectActivity for a result and
 * registers a fresh instance as the UI control's callback. An OK result fetches account details in
 * the background and then shows a confirmation dialog: Yes creates an FBCONNECT account, and the
 * other button logs out and restarts a forced login. Cancel and error results clear the pending IM
 * account and callback and fire OAUTH_FAILED, except an unauthorized-permission error, which
 * relaunches login. A non-null accountInfo means a confirmation is pending; attachActivity
 * re-shows it.
 */
package com.ralnerex.android.ui.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;
import com.ralnerex.android.commons.facebook.ui.FacebookConnectActivity;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookConnectDialog implements DialogInterface.OnClickListener {
    /**
     * Shared with the fetch task for logging.
     */
    static final String TAG = FacebookConnectDialog.class.getSimpleName();
    /**
     * Null after dismissDialog; showDialog then does nothing.
     */
    Activity activity;
    Dialog dialog;
    /**
     * Set by the fetch task and cleared by onClick or cancellation.
     */
    FacebookAccountInfo accountInfo;

    public FacebookConnectDialog(Activity activity) {
        this.activity = activity;
    }

    public static void startFacebookLogin(Activity activity, int requestCode) {
        // A normal start does not force a new login.
        launchFacebookLogin(activity, requestCode, false);
    }

    private static void launchFacebookLogin(Activity activity, int requestCode, boolean forceNewLogin) {
        // A fresh instance bound to the given activity becomes the UI control's callback before
        // the login screen starts.
        AppControl.getInstance().getUiControl().setCallback(new FacebookConnectDialog(activity));
        Intent intent = new Intent(activity, FacebookConnectActivity.class);
        intent.putExtra("PARAMS_REQUEST_CODE", requestCode);
        if (forceNewLogin) {
            intent.putExtra("PARAMS_FORCE_NEW_LOGIN", true);
        }
        String[] perms = AppControl.getInstance().getOAuthPermissions();
        // The array is copied into an ArrayList because putStringArrayListExtra requires one.
        intent.putStringArrayListExtra("PARAMS_READ_PERMISSIONS", new ArrayList(Arrays.asList(perms)));
        activity.startActivityForResult(intent, requestCode);
    }

    final void showDialog() {
        if (activity != null && accountInfo != null) {
            SpannableStringBuilder message = new SpannableStringBuilder("  ");
            // With length 2 the span covers index 0 to 1, so the icon replaces the first space and
            // the second space separates it from the name.
            message.setSpan(new ImageSpan(activity, R.drawable.ic_fb_default), message.length() - 2, message.length() - 1, Spannable.SPAN_POINT_MARK);
            // Without a name the message is just the icon.
            if (accountInfo.displayName != null) {
                message.append(accountInfo.displayName);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.fb_connect_title).setMessage(message);
            // Both buttons report to onClick, which tells them apart by the button index.
            builder.setPositiveButton(android.R.string.yes, this);
            builder.setNegativeButton(R.string.logout, this);
            // Back or outside-touch cancellation bypasses onClick, so state is cleared through
            // DialogCancelListener instead.
            builder.setOnCancelListener(new DialogCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }

    }


    public final void dismissDialog() {
        // The activity is cleared first. A fetch that finishes later calls showDialog, which then
        // does nothing, but it still sets accountInfo, so a later attachActivity shows the dialog.
        activity = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void onActivityResult(int result, Intent data) {
        Logger.debug(TAG, "onActivityResult");
        if (result == FacebookConnectActivity.RESULT_OK) {
            Logger.debug(TAG, "onSuccess");
            // Account details are read in the background; the dialog appears only if the fetch
            // succeeds.
            new FacebookAccountFetchTask(this).execute(new Void[0]);
        } else if (result == Activity.RESULT_CANCELED) {
            try {
                // Acts only when an IM account is pending. An IllegalStateException from the
                // control layer is swallowed.
                if (AppControl.getInstance().getUiControl().getImAccount() != null) {
                    Logger.debug(TAG, "onCancel");
                    AppControl.getInstance().getUiControl().setImAccount((IMAccount) null);
                    AppControl.getInstance().getUiControl().setCallback((FacebookConnectDialog) null);
                    AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(AccountEvent.Type.OAUTH_FAILED));
                }
            } catch (IllegalStateException e) {
            }
        } else if (result == 2) {
            // Result code 2 carries an optional error text in the RESULT_ERROR_MESSAGE extra;
            // without data the message stays null.
            String message = null;
            if (data != null) {
                message = data.getStringExtra("RESULT_ERROR_MESSAGE");
            }
            try {
                if (AppControl.getInstance().getUiControl().getImAccount() != null) {
                    Logger.debug(TAG, "onFailure: " + message);
                    AppControl.getInstance().getUiControl().setImAccount((IMAccount) null);
                    AppControl.getInstance().getUiControl().setCallback((FacebookConnectDialog) null);
                    // This error relaunches login with request code 1 and a forced new session
                    // instead of reporting failure. The relaunch registers a new callback after
                    // the one cleared just above.
                    if (FacebookConnectActivity.isUnauthorizedPermissionError(message)) {
                        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.FACEBOOK_NATIVE_APP_ERROR);
                        launchFacebookLogin(activity, 1, true);
                    } else {
                        AppControl.getInstance().getAccountControl().fireAccountEvent(new AccountEvent(AccountEvent.Type.OAUTH_FAILED, message));
                    }
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Unlike attachActivity, this never re-shows a pending dialog.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void attachActivity(Activity activity) {
        this.activity = activity;
        if (accountInfo != null) {
            showDialog();
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks from a dialog other than the current one, or after the account was consumed, are
        // ignored.
        if (dialog == this.dialog && accountInfo != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 'Yes', continue linking
                try {
                    // Failures arriving as IllegalStateException are swallowed, and the state
                    // below is cleared either way.
                    AppControl.getInstance().getAccountControl().createAccountOfType(accountInfo.jid, accountInfo.accessToken, IMAccount.IMType.FBCONNECT);
                    AppControl.getInstance().getUiControl().setImAccount((IMAccount) null);
                    AppControl.getInstance().getUiControl().setCallback((FacebookConnectDialog) null);
                } catch (IllegalStateException e) {
                }
            } else { // DialogInterface.BUTTON_NEGATIVE
                // logout and re-login with a new fb session
                FacebookSessionManager.getInstance(activity).logout();
                // The relaunch registers a new instance as callback, replacing this one.
                launchFacebookLogin(activity, 1, true);
            }
            // Clearing both keeps attachActivity from showing this confirmation again.
            this.dialog = null;
            accountInfo = null;
        }
    }
}
