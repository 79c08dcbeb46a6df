/*
 * Stand-in for the Flurry Analytics SDK agent (com.flurry.android, obfuscated name "f"). A plain
 * stand-in written from the app's calls (FlurryLogger, AdFreeOffers); not the vendor's code.
 */
package com.flurry.android;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analytics agent. Nothing is sent anywhere: every call is written to the Android log under
 * the tag {@value #TAG}, so sessions, events and errors can be read from the log.
 */
public final class f {

    /** Log tag of every line this stand-in writes. */
    public static final String TAG = "Flurry";

    /** Parameters collected for the next offer-wall call, in the order they were added. */
    private static final Map<String, String> offerParameters = new LinkedHashMap<String, String>();

    private f() {
    }

    /**
     * Prepares the agent; the app calls it before every session start. The stand-in only logs it.
     */
    public static void a() {
        Log.d(TAG, "agent prepared");
    }

    /**
     * Starts a session for a screen.
     *
     * @param activity the screen
     * @param apiKey   the app's analytics key
     */
    public static void a(final Activity activity, final String apiKey) {
        Log.i(TAG, "session start: " + name(activity) + ", key " + apiKey);
    }

    /**
     * Ends the session of a screen.
     *
     * @param activity the screen
     */
    public static void a(final Activity activity) {
        Log.i(TAG, "session end: " + name(activity));
    }

    /**
     * Logs an event.
     *
     * @param eventId    the event name
     * @param parameters the event's parameters, or null
     */
    public static void a(final String eventId, final Map<String, String> parameters) {
        Log.i(TAG, "event: " + eventId + (parameters == null ? "" : " " + parameters));
    }

    /**
     * Logs an error.
     *
     * @param errorId    the error name
     * @param message    the error text
     * @param errorClass the name of the class where it happened
     */
    public static void a(final String errorId, final String message, final String errorClass) {
        Log.w(TAG, "error: " + errorId + " | " + message + " | " + errorClass);
    }

    /**
     * Sets the user id sent with later events.
     *
     * @param userId the (hashed) user id
     */
    public static void b(final String userId) {
        Log.i(TAG, "user id: " + userId);
    }

    /**
     * Sets the user's age.
     *
     * @param age the age in years
     */
    public static void a(final int age) {
        Log.i(TAG, "user age: " + age);
    }

    /**
     * Sets the user's gender.
     *
     * @param gender 1 for male, 0 otherwise
     */
    public static void a(final byte gender) {
        Log.i(TAG, "user gender: " + gender);
    }

    /**
     * Clears the parameters collected for the offer wall.
     */
    public static void c() {
        synchronized (offerParameters) {
            offerParameters.clear();
        }
    }

    /**
     * Adds a parameter for the offer wall.
     *
     * @param key   the parameter name
     * @param value the parameter value
     */
    public static void a(final String key, final String value) {
        synchronized (offerParameters) {
            offerParameters.put(key, value);
        }
    }

    /**
     * Hands the collected parameters to the offer wall; the app calls it before every offer-wall
     * call. The stand-in logs them.
     */
    public static void b() {
        synchronized (offerParameters) {
            Log.d(TAG, "offer parameters: " + offerParameters);
        }
    }

    private static String name(final Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }
}
