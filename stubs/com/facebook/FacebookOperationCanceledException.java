/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookOperationCanceledException). A
 * plain stand-in written from the app's calls (FacebookSessionCallback); not the vendor's code.
 */
package com.facebook;

/**
 * Tells a session callback that the user cancelled. The stand-in's sign-in is never cancelled,
 * so it never passes one; the app only tests for the type.
 */
public class FacebookOperationCanceledException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
