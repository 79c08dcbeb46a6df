/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Request). A plain stand-in written from
 * the app's calls (FacebookSessionManager); not the vendor's code.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A Graph API request. The stand-in reaches no server: it answers "me" for an open session with
 * the local user, and nothing else.
 * <p>
 * The local user can be set with the system properties {@code facebook.standin.id},
 * {@code facebook.standin.username} and {@code facebook.standin.name} (first and last name are
 * the name's first word and the rest); the defaults are {@value #DEFAULT_ID},
 * {@value #DEFAULT_USERNAME} and {@value #DEFAULT_NAME}.
 */
public class Request {

    static final String DEFAULT_ID = "100000000000001";
    static final String DEFAULT_USERNAME = "local.fbuser";
    static final String DEFAULT_NAME = "Local Facebook User";

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;

    /**
     * A GET request with no parameters.
     *
     * @param session   the session whose token is used
     * @param graphPath the object asked for, e.g. "me"
     */
    public Request(final Session session, final String graphPath) {
        this(session, graphPath, null, HttpMethod.GET);
    }

    /**
     * @param session    the session whose token is used
     * @param graphPath  the object asked for, e.g. "me"
     * @param parameters the request parameters, or null; the stand-in reads none
     * @param httpMethod the method, or null for GET
     */
    public Request(final Session session, final String graphPath, final Bundle parameters,
            final HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    /**
     * Runs the request on the calling thread.
     *
     * @return the answer; its graph object is null unless the request was GET "me" on an open
     *         session
     */
    public final Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            Log.w(Session.TAG, "request " + graphPath + ": no open session");
            return new Response(null);
        }
        if (httpMethod != HttpMethod.GET || !"me".equals(graphPath)) {
            Log.w(Session.TAG, "request " + httpMethod + " " + graphPath + ": the stand-in does not answer it");
            return new Response(null);
        }
        final String name = System.getProperty("facebook.standin.name", DEFAULT_NAME);
        final int space = name.indexOf(' ');
        final Map<String, Object> me = new HashMap<String, Object>();
        me.put("id", System.getProperty("facebook.standin.id", DEFAULT_ID));
        me.put("username", System.getProperty("facebook.standin.username", DEFAULT_USERNAME));
        me.put("name", name);
        me.put("first_name", space < 0 ? name : name.substring(0, space));
        me.put("last_name", space < 0 ? "" : name.substring(space + 1));
        Log.d(Session.TAG, "request me: " + me);
        return new Response(me);
    }
}
