/*
 * Extends the Facebook client so that login and other dialogs are built as URLs and shown in an
 * FbDialog that can be removed and later shown again. authorize builds the login parameters and
 * wraps the caller's listener. dialog turns an action into an endpoint URL. showFbDialog records
 * the context, URL and listener of each dialog it shows. removeFbDialog tears down the current
 * dialog but keeps those records, so restoreFbDialog can rebuild the same dialog afterwards. The
 * needRestoreDialog flag only stores whether a caller wants that done.
 */
package com.ralnerex.android.fbconnect;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbDialog;
import com.facebook.android.Util;

public class FacebookSDK extends Facebook {

    private static final String LOGIN = "login";

    /**
     * The dialog now on screen; it is replaced on each showFbDialog and set to null by
     * removeFbDialog.
     */
    private FbDialog fbDialog;

    /**
     * The last shown dialog's inputs stay here after removal so restoreFbDialog can show it again.
     */
    private Context lastDialogContext;

    private String lastDialogUrl;

    private DialogListener lastDialogListener;

    private boolean needRestoreDialog;

    @Override
    public void authorize(Context context, String applicationId, String[] permissions,
            final DialogListener listener) {
        Bundle params = new Bundle();
        params.putString("client_id", applicationId);
        // permissions must be non-null; an empty array leaves out scope, and {"a", "b"} becomes
        // scope "a,b".
        if (permissions.length > 0) {
            params.putString("scope", TextUtils.join(",", permissions));
        }
        CookieSyncManager.createInstance(context);
        // The wrapper stores the returned token and expiry, then reports success only if they make
        // a valid session; otherwise the caller gets onFacebookError instead of onComplete.
        dialog(context, LOGIN, params, new FacebookSDKDialogListener() {
            public void onComplete(Bundle values) {
                CookieSyncManager.getInstance().sync();
                setAccessToken(values.getString("access_token"));
                setAccessExpiresIn(values.getString("expires_in"));
                if (isSessionValid()) {
                    listener.onComplete(values);
                }
                else {
                    onFacebookError(new FacebookError("failed to receive access_token"));
                }
            }

            public void onError(DialogError error) {
                listener.onError(error);
            }

            public void onFacebookError(FacebookError error) {
                listener.onFacebookError(error);
            }

            public void onCancel() {
                listener.onCancel();
            }

            public void onDismiss(DialogInterface dialog) {
                // Dismissal is forwarded only when the caller's listener also implements the
                // dismiss interface.
                if (listener instanceof FacebookSDKDialogListener) {
                    ((FacebookSDKDialogListener)listener).onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void dialog(Context context, String action, Bundle parameters,
            final DialogListener listener) {

        //This will save the dialog and make it refreshable
        String endpoint;
        // Login goes to the OAuth endpoint with a redirect, and every other action goes to the UI
        // server with the action as the method; the caller's Bundle is modified in place.
        if (action.equals(LOGIN)) {
            endpoint = OAUTH_ENDPOINT;
            parameters.putString("type", "user_agent");
            parameters.putString("redirect_uri", "fbconnect://success");
        }
        else {
            endpoint = UI_SERVER;
            parameters.putString("method", action);
            parameters.putString("next", "fbconnect://success");
        }
        parameters.putString("display", "touch");
        // An existing valid token is sent along so the dialog acts for the current session.
        if (isSessionValid()) {
            parameters.putString("access_token", getAccessToken());
        }
        String url = endpoint + "?" + Util.encodeUrl(parameters);
        showFbDialog(context, url, listener);
    }

    private void showFbDialog(Context context, String url, DialogListener listener) {
        // These are recorded before showing so restoreFbDialog can recreate this exact dialog
        // later with the same context.
        this.lastDialogContext = context;
        this.lastDialogUrl = url;
        this.lastDialogListener = listener;

        this.fbDialog = new FbDialog(context, url, listener);
        // Only a listener that implements FacebookSDKDialogListener hears about dismissal.
        if (listener instanceof FacebookSDKDialogListener) {
            this.fbDialog.setOnDismissListener((FacebookSDKDialogListener)listener);
        }
        this.fbDialog.show();
    }

    /**
     * Remove the dialog from screen.
     */
    public void removeFbDialog() {
        if (this.fbDialog != null) {
            // The dismiss listener is cleared first so a removal done from code does not reach the
            // caller's onDismiss.
            this.fbDialog.setOnDismissListener(null);
            this.fbDialog.cleanupWebView();
            this.fbDialog.dismiss();
            this.fbDialog = null;
        }
    }

    /**
     * (Re-)show the last dialog, if any.
     */
    public void restoreFbDialog() {
        // Does nothing until a dialog has been shown once; the stored context is reused.
        if (this.lastDialogContext != null && this.lastDialogUrl != null && this.lastDialogListener != null) {
            showFbDialog(this.lastDialogContext, this.lastDialogUrl, this.lastDialogListener);
        }
    }

    /**
     * @return true if the last dialog is flagged to be restored
     */
    public synchronized boolean isNeedRestoreDialog() {
        return this.needRestoreDialog;
    }

    public synchronized void setNeedRestoreDialog(boolean needRestoreDialog) {
        this.needRestoreDialog = needRestoreDialog;
    }

    public interface FacebookSDKDialogListener extends DialogListener, DialogInterface.OnDismissListener {
    }
}
