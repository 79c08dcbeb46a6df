/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.AccessTokenSource). A plain stand-in
 * written from the app's calls (FacebookSessionManager passes it, as null, to AccessToken);
 * not the vendor's code.
 */
package com.facebook;

/**
 * Where an {@link AccessToken} came from.
 */
public enum AccessTokenSource {
    /** Made on this device by the stand-in's sign-in. */
    LOCAL_STAND_IN
}
