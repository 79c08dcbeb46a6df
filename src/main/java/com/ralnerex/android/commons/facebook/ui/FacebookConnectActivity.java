/*
 * Runs the Facebook login and reports the outcome through the activity result: RESULT_OK when
 * connected, RESULT_CANCELED on a plain cancel, and result code 2 with an error message otherwise.
 * Intent extras choose publish or read permissions and can force a fresh login without single
 * sign-on. On the first resume it finishes at once if an open session and a stored id exist;
 * otherwise it clicks the login button. The session status callback then saves the session or
 * finishes with an error.
 */
package com.ralnerex.android.commons.facebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnerex.android.commons.LayoutIds;
import com.ralnerex.android.commons.ViewIds;
import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;
import com.ralnerex.util.Logger;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

public class FacebookConnectActivity extends Activity {

    final static String logTag = FacebookConnectActivity.class.getSimpleName();
    private final Session.StatusCallback statusCallback = new FacebookSessionCallback(this);
    FacebookSessionManager sessionManager;
    private UiLifecycleHelper lifecycleHelper;
    private LoginButton loginButton;
    private boolean handled;

    final void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Recognises the SDK error for preconfigured permissions by matching a fixed substring of the
     * message. The callback treats it as an error even when it arrives as a cancel.
     */
    public static boolean isUnauthorizedPermissionError(final String errorMessage) {
        return errorMessage != null &&
            errorMessage.contains("The app is not authorized because it has preconfigured permissions");
    }

    /**
     * Result code 2 carries the message under RESULT_ERROR_MESSAGE. Logging out also clears the
     * stored credentials and closes the active session.
     */
    final void finishWithError(final String errorMessage) {
        setResult(2, new Intent().putExtra("RESULT_ERROR_MESSAGE", errorMessage));
        sessionManager.logout();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login screen's result to the SDK helper, which completes the session and
        // fires the status callback.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
        Logger.debug(logTag, "onActivityResult...requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
            + data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.facebook_connect);

        sessionManager = FacebookSessionManager.getInstance(getApplicationContext());
        // Called only for its side effect: it restores the active session from the stored token
        // before the helper and the login button use it.
        sessionManager.getOpenSession();

        lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
        lifecycleHelper.onCreate(bundle);
        loginButton = (LoginButton) findViewById(ViewIds.fb_button);
        final ArrayList<String> readPerms = getIntent().getStringArrayListExtra("PARAMS_READ_PERMISSIONS");
        final List<String> publishPerms = getIntent().getStringArrayListExtra("PARAMS_PUBLISH_PERMISSIONS");
        // Publish permissions take priority. Read permissions are used only when no publish list
        // is given, and a null read list is passed on as it is.
        if ((publishPerms != null) && (!publishPerms.isEmpty())) {
            loginButton.setPublishPermissions(publishPerms);
            final Session session = Session.getActiveSession();
            Logger.debug(logTag, "using publishPermissions --> " + publishPerms);
            // An already open session that lacks some of the publish permissions asks for them now
            // instead of waiting for a button click.
            if ((session.isOpened()) && (!Utility.isSubset(session.getPermissions(), publishPerms))) {
                final Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(this, publishPerms);
                session.requestNewPublishPermissions(request);
            }
        } else {
            Logger.debug(logTag, "using readPermissions --> " + readPerms);
            loginButton.setReadPermissions(readPerms);
        }

        final boolean forceNewLogin =
            getIntent().getBooleanExtra("PARAMS_FORCE_NEW_LOGIN", false);

        if (forceNewLogin) {
            // SUPPRESS_SSO skips the native Facebook app and uses the web login dialog.
            loginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(logTag, "onPause()");
        lifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume()");
        lifecycleHelper.onResume();
        // Only the first resume checks the connection and starts the login if needed
        if (!handled) {
            final Session session = FacebookSessionManager.getInstance(getApplicationContext()).getOpenSession();
            boolean connected = false;
            if (session != null) {
                // An open session without a stored id is closed and cleared, so the login below
                // starts from scratch instead of reusing it.
                if (sessionManager.isLoggedIn()) {
                    connected = true;
                    Logger.debug(logTag, "Facebook CONNECTED");
                    finishWithSuccess();
                } else {
                    connected = false;
                    session.closeAndClearTokenInformation();
                }
            }
            if (!connected) {
                Logger.debug(logTag, "Facebook NOT CONNECTED");
                loginButton.performClick();
            }
        }
        // Set on every resume, so returning from the login screen does not click the button again.
        handled = true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleHelper != null) {
            lifecycleHelper.onSaveInstanceState(outState);
        }
    }

}
