/*
 * Runs one Facebook login for the chat account and hands the outcome to the account control.
 * startFacebookConnectAuth registers a fresh helper with MainHelper, clears web cookies and calls
 * authorize with that helper as the dialog listener. The SDK then calls back onComplete or one of
 * the failure callbacks. onComplete fetches the "me" profile through the SDK, builds a chat user
 * ID and passes it with the access token to handleOAuth. Each path that ends a login clears the
 * helper and the account in progress held by MainHelper, and the failure callbacks use the
 * registered helper as their guard.
 */
package com.ralnerex.android.ui.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnerex.android.control.Control;
import com.ralnerex.android.fbconnect.FacebookSDK;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.core.util.EMFUtils;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONObject;

public class FacebookConnectHelper implements FacebookSDK.FacebookSDKDialogListener {

    /**
     * Setup FacebookSDK
     */
    private final FacebookSDK facebookSDK = new FacebookSDK();

    public FacebookSDK getFacebookSDK() {
        return facebookSDK;
    }

    @Override
    public void onComplete(Bundle values) {
        Log.d("FacebookConnectHelper", "onComplete: " + values);
        // Take the username from the profile link, like "http://www.facebook.com/<username>", and construct the ID.
        // If link does not contain username, use the user's ID number like "-<user id>@chat.facebook.com"
        String sessionKey = null;
        String userid = null;
        try {
            String meResponse = facebookSDK.request("me");
            JSONObject json = Util.parseJson(meResponse);
            // JSONObject.get throws when a key is absent, so a profile without "id" or "link"
            // lands in the generic catch and no user ID is built.
            String uid = (String) json.get("id");
            String link = (String) json.get("link");
            String user = null;
            if (link != null && link.length() > 0) {
                int slashIndex = link.lastIndexOf('/');
                int queryIndex = link.indexOf('?', slashIndex);
                if (queryIndex == -1) {     // no query string
                    user = link.substring(slashIndex + 1);
                }
            }
            userid = generateUserID(user, uid);
            // The token is URL-decoded before it is used as the session key.
            sessionKey = EMFUtils.urlDecode(facebookSDK.getAccessToken());
        } catch (FacebookError e) {
            Log.e("FacebookConnectHelper", "Error on retrieving JSON content.", e);
        } catch (Exception e) {
            Log.e("FacebookConnectHelper", "Error on retrieving JSON content.", e);
        }
        // If anything in the first try failed, userid and sessionKey are still null here and are
        // passed on unchanged.
        try {
            AccountControl accountControl = Control.getInstance().getAccountControl();
            accountControl.handleOAuth(userid, sessionKey, IMAccount.IMType.FBCONNECT);
            // Clearing the helper here means a later onDismiss for the same dialog sends no
            // failure event, because the failure callbacks act only while a helper is registered.
            Control.getInstance().getMainHelper().setFBConnectAccountInProgress(null);
            Control.getInstance().getMainHelper().setFacebookConnectHelper(null);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onFacebookError(FacebookError error) {
        try {
            // Only the first ending callback reports a failure. Each one clears the helper, so a
            // repeat such as onDismiss after onCancel does nothing.
            if (Control.getInstance().getMainHelper().getFacebookConnectHelper() != null) {
                Log.d("FacebookConnectHelper", "onFacebookError: " + error.getMessage());
                Control.getInstance().getMainHelper().setFBConnectAccountInProgress(null);
                Control.getInstance().getMainHelper().setFacebookConnectHelper(null);
                // The error text travels as event data, and MainHelper either shows it or replaces
                // it with generic text.
                Control.getInstance().getAccountControl().notifyStateChanged(
                        new AccountEvent(AccountEvent.Type.OAUTH_FAILED, error.getMessage()));
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onError(DialogError error) {
        try {
            if (Control.getInstance().getMainHelper().getFacebookConnectHelper() != null) {
                Log.d("FacebookConnectHelper", "onError: " + error.getMessage());
                Control.getInstance().getMainHelper().setFBConnectAccountInProgress(null);
                Control.getInstance().getMainHelper().setFacebookConnectHelper(null);
                Control.getInstance().getAccountControl().notifyStateChanged(
                        new AccountEvent(AccountEvent.Type.OAUTH_FAILED, error.getMessage()));
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCancel() {
        try {
            if (Control.getInstance().getMainHelper().getFacebookConnectHelper() != null) {
                Log.d("FacebookConnectHelper", "onCancel");
                Control.getInstance().getMainHelper().setFBConnectAccountInProgress(null);
                Control.getInstance().getMainHelper().setFacebookConnectHelper(null);
                // No message is attached, so MainHelper shows its generic OAuth failure text.
                Control.getInstance().getAccountControl().notifyStateChanged(
                        new AccountEvent(AccountEvent.Type.OAUTH_FAILED));
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            if (Control.getInstance().getMainHelper().getFacebookConnectHelper() != null) {
                Log.d("FacebookConnectHelper", "onDismiss");
                Control.getInstance().getMainHelper().setFBConnectAccountInProgress(null);
                Control.getInstance().getMainHelper().setFacebookConnectHelper(null);
                Control.getInstance().getAccountControl().notifyStateChanged(
                        new AccountEvent(AccountEvent.Type.OAUTH_FAILED));
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * A user name wins when one was extracted; the numeric uid is used only when user is null.
     */
    private String generateUserID(String user, String uid) {
        String userid;
        if (user != null) {
            userid = user + "@chat.facebook.com";
        } else {
            userid = "-" + uid + "@chat.facebook.com";
        }

        return userid;
    }

    public static void startFacebookConnectAuth(final Activity callerActivity) {
        // The SDK opens its dialog from the caller activity, so the work is posted to the UI
        // thread.
        callerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("FacebookConnectHelper", "startFacebookConnectAuth() called");
                try {
                    Control control = Control.getInstance();
                    // Registered before authorize so that callbacks fired during authorization
                    // find it and pass their guard.
                    control.getMainHelper().setFacebookConnectHelper(new FacebookConnectHelper());
                    // createInstance must come before CookieManager use on older platforms.
                    // Removing all cookies stops the login dialog from reusing a stored web
                    // session.
                    CookieSyncManager.createInstance(callerActivity);
                    android.webkit.CookieManager.getInstance().removeAllCookie();
                    FacebookConnectHelper facebookConnectHelper = control.getMainHelper().getFacebookConnectHelper();
                    // The app ID and permissions come from Control, and this same helper receives
                    // the dialog callbacks.
                    facebookConnectHelper.getFacebookSDK().authorize(callerActivity, control.getFacebookConnectAppID(),
                            control.getFacebookConnectPermissions(), facebookConnectHelper);
                    Log.d("FacebookConnectHelper", "authorize() called");
                } catch (IllegalStateException e) {
                }
            }
        });
    }
}
