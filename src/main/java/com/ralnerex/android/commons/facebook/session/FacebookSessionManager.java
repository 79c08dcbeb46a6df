/*
 * Keeps the Facebook user id and access token in the default shared preferences and rebuilds an
 * SDK session from them. saveSession finds the id with a blocking Graph "me" request and stores it
 * with the token, while isLoggedIn and getFacebookId read only the stored id. The session getters,
 * logout and profile loading all go through restoreActiveSession, which reopens the active session
 * from the stored token when needed. Profile fields are static, loaded lazily and cleared whenever
 * credentials are saved.
 */
package com.ralnerex.android.commons.facebook.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralnerex.util.Logger;
import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;

public class FacebookSessionManager {

    private static final String PREF_FACEBOOK_ID = "facebook_id";
    private static final String PREF_FACEBOOK_ACCESS_TOKEN = "facebook_accessToken";

    private static final String LOG_TAG = FacebookSessionManager.class.getSimpleName();

    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static FacebookSessionManager instance = null;
    private final Context context;

    private static String displayName = null;
    private static String firstName = null;
    private static String lastName = null;
    private static String username = null;

    protected FacebookSessionManager(final Context context) {
        this.context = context;
    }

    public static synchronized FacebookSessionManager getInstance(final Context context) {
        if (null == instance) {
            instance = new FacebookSessionManager(context);
        }
        return instance;
    }

    /**
     * Asks the server only when no id is stored and the flag is set, and does not store the
     * answer, because saveSession is what persists it. Returns null when no session is open or the
     * response has no graph object.
     */
    private String fetchFacebookId(final boolean refreshFromServerIfMissing) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String facebookId = prefs.getString(PREF_FACEBOOK_ID, null);
        if (null == facebookId && refreshFromServerIfMissing) {
            final Session openSession = getOpenSession();
            if (openSession != null) {
                final GraphObject graphObject = new Request(openSession, "me").executeAndWait().getGraphObject();
                facebookId = graphObject == null ? null : (String) graphObject.getProperty("id");
            }
        }
        return facebookId;
    }

    /**
     * One commit changes id and token together, and a null value removes the key, which is how
     * logout clears them. The cached profile is dropped because it may belong to the previous
     * user.
     */
    private void saveCredentials(final String fbid, final String accessToken) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_FACEBOOK_ID, fbid)
            .putString(PREF_FACEBOOK_ACCESS_TOKEN, accessToken).commit();
        displayName = null;
        firstName = null;
        lastName = null;
        username = null;
    }

    /**
     * Returns the active session, or opens one from the stored access token if the active session has no token.
     */
    private Session restoreActiveSession() {
        Session session = Session.getActiveSession();
        // Falls back to the stored token when there is no session or its token is null or empty.
        // With no stored token, the session is returned unchanged, possibly null.
        if (session == null || session.getAccessToken() == null || session.getAccessToken().equals("")) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String accessToken = prefs.getString(PREF_FACEBOOK_ACCESS_TOKEN, "");
            if (!TextUtils.isEmpty(accessToken)) {
                final AccessToken accessTokenObj =
                    AccessToken.createFromExistingAccessToken(accessToken, null, null, null, null);
                session = Session.openActiveSessionWithAccessToken(context, accessTokenObj, null);
            }
        }
        return session;
    }

    private boolean loadUserProfile() {
        final Session session = restoreActiveSession();
        // Returns true whenever the request returns, even with no graph object, leaving the fields
        // null. Returns false when no session is open or the request throws.
        if (session != null && session.isOpened()) {
            try {
                final GraphObject graphObject =
                    new Request(session, "me", null, HttpMethod.GET).executeAndWait().getGraphObject();
                if (graphObject != null) {
                    displayName = (String) graphObject.getProperty("name");
                    firstName = (String) graphObject.getProperty("first_name");
                    lastName = (String) graphObject.getProperty("last_name");
                    username = (String) graphObject.getProperty("username");
                }
                return true;
            } catch (final Exception e) {
                Logger.error(LOG_TAG, "Could not retrieve user name from facebook.", e);
            }
        }
        return false;
    }

    public final void saveSession(final Session session) {
        // The id comes from storage or from a lookup on the open active session, not from the
        // session argument; only the token is read from that argument.
        final String fbid = fetchFacebookId(true);
        final String accessToken = session.getAccessToken();

        Logger.info(LOG_TAG, "Got Facebook access token for id " + fbid);

        if (fbid == null || accessToken == null) {
            throw new IllegalArgumentException("uid and accessToken must be provided!");
        }

        saveCredentials(fbid, accessToken);
    }

    /**
     * Depends only on the stored id, not on whether a token or an open session exists.
     */
    public final boolean isLoggedIn() {
        return fetchFacebookId(false) != null;
    }

    public final String getFacebookId() {
        return fetchFacebookId(false);
    }

    public final Session getOpenSession() {
        Session session = restoreActiveSession();
        if (session != null && session.isOpened()) {
            return session;
        }
        return null;
    }

    public final void logout() {
        // Credentials are cleared first so that restoreActiveSession below cannot reopen a session
        // from the stored token.
        saveCredentials(null, null);
        final Session session = restoreActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    public final String getAccessToken() {
        final Session session = restoreActiveSession();
        return session == null ? null : session.getAccessToken();
    }

    public final String getName() {
        // Repeats the Graph request on every call while the name stays null, for example after a
        // failed request.
        if (displayName == null) {
            loadUserProfile();
        }
        return displayName;
    }

    public final String getUsername() {
        if (username == null) {
            loadUserProfile();
        }
        return username;
    }
}
