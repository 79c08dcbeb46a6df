/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionState). A plain stand-in written
 * from the app's calls (FacebookSessionCallback, StartupSessionCallback); not the vendor's code.
 */
package com.facebook;

/**
 * The states a {@link Session} passes through.
 */
public enum SessionState {
    /** Made, not opened, no token. */
    CREATED,
    /** Made with a token that is about to be used. */
    CREATED_TOKEN_LOADED,
    /** Sign-in under way. */
    OPENING,
    /** Signed in; the session has a token. */
    OPENED,
    /** Still signed in; the token or its permissions changed. */
    OPENED_TOKEN_UPDATED,
    /** Sign-in failed. */
    CLOSED_LOGIN_FAILED,
    /** Closed; the token is gone. */
    CLOSED
}
