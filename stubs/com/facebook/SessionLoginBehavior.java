/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionLoginBehavior). A plain stand-in
 * written from the app's calls (FacebookConnectActivity); not the vendor's code.
 */
package com.facebook;

/**
 * How a sign-in is carried out. The stand-in signs in locally whatever is chosen.
 */
public enum SessionLoginBehavior {
    /** Sign in through a web dialog, not through an installed Facebook app. */
    SUPPRESS_SSO
}
