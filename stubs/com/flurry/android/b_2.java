/*
 * Stand-in for the Flurry AppCircle offer wall (com.flurry.android, obfuscated name "b_2"). A
 * plain stand-in written from the app's calls (AdFreeOffers); not the vendor's code.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall. It reaches no offer server: it never has offers, so no offer can be accepted
 * and no ad-free period is ever granted through it. Calls are logged under {@link f#TAG}.
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * Accepts an offer for the user.
     *
     * @param context the screen the offer was picked on
     * @param offerId the offer id
     */
    public static void a(final Context context, final long offerId) {
        Log.i(f.TAG, "offer accepted: " + offerId + " (the stand-in has no offers; nothing follows)");
    }

    /**
     * Dismisses offers that were shown.
     *
     * @param offerIds the offer ids
     */
    public static void a(final List<Long> offerIds) {
        Log.i(f.TAG, "offers dismissed: " + offerIds);
    }

    /**
     * Gets the offers for a placement.
     *
     * @param hook the placement name
     * @return a new, empty list
     */
    public static List<h> a(final String hook) {
        Log.i(f.TAG, "offers asked for hook " + hook + ": none");
        return new ArrayList<h>();
    }
}
