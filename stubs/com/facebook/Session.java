/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Session). A plain stand-in written from
 * the app's calls (FacebookSessionManager, FacebookConnectActivity, FacebookSessionCallback,
 * StartupSessionCallback); not the vendor's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A Facebook sign-in session. The stand-in reaches no Facebook server: a session opens with a
 * token that was stored earlier or with a local token made by {@link com.facebook.widget.LoginButton}.
 * Sessions live in memory for the life of the process.
 * <p>
 * State changes are reported on the main thread, after the change, to the callback the session
 * was opened with and, while the session is the active one, to the callbacks of the resumed
 * {@link UiLifecycleHelper}s.
 */
public class Session {

    /**
     * Receives the state changes of a session.
     */
    public interface StatusCallback {

        /**
         * Called after a state change.
         *
         * @param session   the session
         * @param state     its new state
         * @param exception what went wrong, or null
         */
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Asks for more publish permissions on an open session.
     */
    public static class NewPermissionsRequest {

        final List<String> permissions;

        /**
         * @param activity    the screen asking
         * @param permissions the permissions wanted
         */
        public NewPermissionsRequest(final Activity activity, final List<String> permissions) {
            this.permissions = permissions == null
                    ? Collections.<String>emptyList()
                    : new ArrayList<String>(permissions);
        }
    }

    static final String TAG = "FacebookStandIn";

    private static Session activeSession;
    private static final Set<StatusCallback> activeSessionCallbacks = new LinkedHashSet<StatusCallback>();
    private static Handler mainHandler;

    private final StatusCallback callback;
    private SessionState state = SessionState.CREATED;
    private AccessToken accessToken;

    private Session(final StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * @return the active session, or null
     */
    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /**
     * Makes a session the active one.
     *
     * @param session the session, or null for none
     */
    public static synchronized void setActiveSession(final Session session) {
        activeSession = session;
    }

    /**
     * Opens a new active session with a token the app stored earlier. The session is open when
     * this returns.
     *
     * @param context     the caller's context
     * @param accessToken the token
     * @param callback    told of this session's state changes, or null
     * @return the new active session
     */
    public static Session openActiveSessionWithAccessToken(final Context context, final AccessToken accessToken,
            final StatusCallback callback) {
        final Session session = new Session(callback);
        setActiveSession(session);
        if (accessToken == null || accessToken.getToken() == null || accessToken.getToken().isEmpty()) {
            session.changeState(SessionState.CLOSED_LOGIN_FAILED, null);
        } else {
            session.accessToken = accessToken;
            session.changeState(SessionState.OPENED, null);
        }
        return session;
    }

    /**
     * The resumed UI helpers hear about the active session through this.
     */
    static synchronized void addActiveSessionCallback(final StatusCallback statusCallback) {
        activeSessionCallbacks.add(statusCallback);
    }

    static synchronized void removeActiveSessionCallback(final StatusCallback statusCallback) {
        activeSessionCallbacks.remove(statusCallback);
    }

    /**
     * @return the token string, or null when the session has none
     */
    public final synchronized String getAccessToken() {
        return accessToken == null ? null : accessToken.getToken();
    }

    /**
     * @return whether the session is signed in
     */
    public final synchronized boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    /**
     * @return the permissions the token grants; empty when there is no token
     */
    public final synchronized List<String> getPermissions() {
        return accessToken == null ? Collections.<String>emptyList() : accessToken.getPermissions();
    }

    /**
     * Closes the session and forgets its token.
     */
    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
        }
        changeState(SessionState.CLOSED, null);
    }

    /**
     * Grants more publish permissions; the stand-in grants them at once.
     *
     * @param request the permissions wanted
     * @throws IllegalStateException when the session is not open
     */
    public final void requestNewPublishPermissions(final NewPermissionsRequest request) {
        synchronized (this) {
            if (!isOpened()) {
                throw new IllegalStateException("the session is not open");
            }
            accessToken = accessToken.withPermissions(request.permissions);
        }
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    private void changeState(final SessionState newState, final Exception exception) {
        final Set<StatusCallback> targets = new LinkedHashSet<StatusCallback>();
        synchronized (Session.class) {
            synchronized (this) {
                state = newState;
            }
            if (callback != null) {
                targets.add(callback);
            }
            if (activeSession == this) {
                targets.addAll(activeSessionCallbacks);
            }
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        Log.d(TAG, "session " + System.identityHashCode(this) + " is now " + newState);
        for (final StatusCallback target : targets) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.call(Session.this, newState, exception);
                }
            });
        }
    }

    @Override
    public synchronized String toString() {
        return "Session{" + System.identityHashCode(this) + ", state=" + state + ", permissions="
                + getPermissions() + "}";
    }
}
