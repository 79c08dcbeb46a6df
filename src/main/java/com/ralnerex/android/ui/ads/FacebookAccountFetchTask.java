/*
 * Reads the current Facebook session on a background thread and builds a FacebookAccountInfo from
 * it. On the UI thread it hands the result to the owning dialog, which then shows the
 * confirmation. Any exception while reading the session yields null. A null result leaves the
 * owner untouched, so no dialog appears.
 */
package com.ralnerex.android.ui.ads;

import android.os.AsyncTask;

import com.ralnerex.android.commons.facebook.session.FacebookSessionManager;
import com.ralnerex.sdk.b.encoding.ResponseCodec;
import com.ralnerex.util.Logger;

final class FacebookAccountFetchTask extends AsyncTask {
    final FacebookConnectDialog owner;

    FacebookAccountFetchTask(FacebookConnectDialog owner) {
        this.owner = owner;
    }

    final FacebookAccountInfo fetchAccountInfo() {
        try {
            FacebookSessionManager fbSessionManager = FacebookSessionManager.getInstance(owner.activity);
            String facebookId = fbSessionManager.getFacebookId();
            String name = fbSessionManager.getName();
            String accessToken = fbSessionManager.getAccessToken();
            String userId = fbSessionManager.getUsername();
            FacebookAccountInfo accountInfo = new FacebookAccountInfo();
            // chat JID from the user name, or from the numeric id prefixed with '-' when there is none
            accountInfo.jid = (userId != null) ? userId + "@chat.facebook.com" : "-" + facebookId + "@chat.facebook.com";
            // The session's token is stored URL-decoded, so later account creation receives the
            // decoded form.
            accountInfo.accessToken = ResponseCodec.urlDecode(accessToken);
            accountInfo.displayName = name;
            return accountInfo;
        } catch (Exception e) {
            try {
                Logger.error(FacebookConnectDialog.TAG, "Error on retrieving JSON content.", e);
            } catch (Exception e2) {
                Logger.error(FacebookConnectDialog.TAG, "Error on retrieving JSON content.", e2);
            }
            // Null is the failure signal that onPostExecute checks.
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs off the UI thread; the params are unused.
        return fetchAccountInfo();
    }


    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The task is declared without type arguments, so the result arrives as Object and is cast
        // back here.
        FacebookAccountInfo accountInfo = (FacebookAccountInfo) result;
        if (accountInfo != null) {
            owner.accountInfo = accountInfo;
            owner.showDialog();
        }
    }
}
