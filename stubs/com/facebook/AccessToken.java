/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.AccessToken). A plain stand-in written
 * from the app's calls (FacebookSessionManager); not the vendor's code.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A Facebook access token with the permissions it grants. Tokens made by the stand-in's sign-in
 * ({@link com.facebook.widget.LoginButton}) are local random strings; no Facebook server issued or
 * checks them.
 */
public final class AccessToken {

    private final String token;
    private final Date expires;
    private final AccessTokenSource source;
    private final List<String> permissions;

    private AccessToken(final String token, final Date expires, final AccessTokenSource source,
            final List<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.source = source;
        this.permissions = permissions == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /**
     * Wraps a token the app stored earlier.
     *
     * @param accessToken     the token string
     * @param expirationTime  when it expires, or null
     * @param lastRefreshTime when it was last refreshed, or null; the stand-in does not keep it
     * @param accessTokenSource where it came from, or null
     * @param permissions     the permissions it grants, or null
     * @return the token
     */
    public static AccessToken createFromExistingAccessToken(final String accessToken, final Date expirationTime,
            final Date lastRefreshTime, final AccessTokenSource accessTokenSource, final List<String> permissions) {
        return new AccessToken(accessToken, expirationTime, accessTokenSource, permissions);
    }

    /**
     * @return a copy of this token that also grants the given permissions
     */
    AccessToken withPermissions(final List<String> more) {
        final List<String> all = new ArrayList<String>(permissions);
        for (final String permission : more) {
            if (!all.contains(permission)) {
                all.add(permission);
            }
        }
        return new AccessToken(token, expires, source, all);
    }

    String getToken() {
        return token;
    }

    List<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "AccessToken{source=" + source + ", expires=" + expires + ", permissions=" + permissions + "}";
    }
}
