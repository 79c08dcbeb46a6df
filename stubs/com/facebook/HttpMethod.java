/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.HttpMethod). A plain stand-in written
 * from the app's calls (FacebookSessionManager); not the vendor's code.
 */
package com.facebook;

/**
 * The HTTP method of a Graph {@link Request}.
 */
public enum HttpMethod {
    /** Read. */
    GET
}
