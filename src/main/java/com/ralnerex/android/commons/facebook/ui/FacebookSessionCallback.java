/*
 * Turns SDK session state changes into the end of its FacebookConnectActivity. Errors and failed
 * logins end with an error result, and a plain cancel ends with RESULT_CANCELED. An opened session
 * is saved through the activity's session manager before it finishes with success, and other
 * states are only logged.
 */
package com.ralnerex.android.commons.facebook.ui;

import android.app.Activity;

import com.ralnerex.android.commons.StringResourceIds;
import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;
import com.ralnerex.util.Logger;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookSessionCallback implements Session.StatusCallback {

    final FacebookConnectActivity activity;

    FacebookSessionCallback(final FacebookConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(final Session session, final SessionState state, final Exception exception) {
        Logger.debug(FacebookConnectActivity.logTag, "onSessionStateChange called with session: " + session
            + ", exception: " + exception);
        if (state != null) {
            Logger.debug(FacebookConnectActivity.logTag, "state: " + state.name());
        }
        // An exception takes precedence over the state. Any exception other than a cancel is an
        // error, and a cancel is also an error when its message is the preconfigured-permissions
        // one. For example, a user who backs out of the dialog gets RESULT_CANCELED.
        if (exception != null) {
            final boolean finishWithError = exception instanceof FacebookOperationCanceledException == false
                || FacebookConnectActivity.isUnauthorizedPermissionError(exception.getMessage());
            if (finishWithError) {
                activity.finishWithError(exception.getMessage());
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        } else {
            switch (state) {
                case OPENED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionOpened called with session: " + session);

                    final FacebookSessionManager sessionManager = activity.sessionManager;
                    activity.getIntent().getExtras();
                    // If no user id can be resolved, saveSession throws before finishWithSuccess
                    // is reached, so the activity is not finished here.
                    sessionManager.saveSession(session);
                    activity.finishWithSuccess();
                    break;
                case OPENING:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionOpening called with session: " + session);
                    break;
                // A refreshed token is only logged; the stored token keeps the value saved when
                // the session first opened.
                case OPENED_TOKEN_UPDATED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionTokenUpdated called with session: " + session);
                    break;
                case CLOSED_LOGIN_FAILED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionLoginFailed called with session: " + session);
                    // A login failure without an exception reports a fixed localised message and
                    // logs out.
                    activity.finishWithError(activity.getString(StringResourceIds.fbconnect_cannot_connect));
                    break;
                case CREATED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionCreated called with session: " + session);
                    break;
                case CREATED_TOKEN_LOADED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionTokenLoaded called with session: " + session);
                    break;
                case CLOSED:
                    Logger.debug(FacebookConnectActivity.logTag, "onSessionClosed called with session: " + session);
                    break;
            }
        }
    }

}
