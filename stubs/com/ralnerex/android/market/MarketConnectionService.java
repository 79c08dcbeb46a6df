/*
 * Stand-in for the Android Market in-app billing (version 1) service connection
 * (com.ralnerex.android.market.MarketConnectionService, from Google's billing sample). A plain
 * stand-in written from the app's calls (ads/MarketControl, ads/MarketPurchaseObserver); not the
 * vendor's code.
 */
package com.ralnerex.android.market;

import android.content.Context;
import android.util.Log;

/**
 * The connection to the Market's billing service. No Market is reached: billing is never
 * supported, every purchase request is refused and nothing is ever restored. Calls are logged
 * under the tag {@value #TAG}.
 */
public class MarketConnectionService {

    /** Log tag of every line this stand-in writes. */
    public static final String TAG = "MarketStandIn";

    /**
     * @param context the app's context
     */
    public void setContext(final Context context) {
    }

    /**
     * @return false: billing is not supported
     */
    public boolean checkBillingSupported() {
        Log.i(TAG, "billing supported? no");
        return false;
    }

    /**
     * Asks the Market to sell an item; the stand-in refuses.
     *
     * @param itemId           the item
     * @param developerPayload sent back with the purchase, or null
     * @return false: the request was not sent
     */
    public boolean requestPurchase(final String itemId, final String developerPayload) {
        Log.i(TAG, "purchase of " + itemId + " refused: billing unavailable");
        return false;
    }

    /**
     * Asks the Market for the user's earlier purchases; the stand-in has none to give.
     *
     * @return false: the request was not sent
     */
    public boolean restoreTransactions() {
        Log.i(TAG, "restore refused: billing unavailable");
        return false;
    }

    /**
     * Closes the connection; the stand-in holds none.
     */
    public void unbind() {
    }
}
