/*
 * Stand-in for the Android Market in-app billing (version 1) response handler that holds the
 * observer (com.ralnerex.android.market.PurchaseObserver2, from Google's billing sample). A plain
 * stand-in written from the app's calls (ads/MarketControl, market/PurchaseTask); not the vendor's
 * code.
 */
package com.ralnerex.android.market;

/**
 * Holds the one observer that hears the Market's answers. Reads and writes go under the class
 * lock.
 */
public final class PurchaseObserver2 {

    /** The registered observer, or null. */
    public static PurchaseObserver observer;

    private PurchaseObserver2() {
    }

    /**
     * @param purchaseObserver the observer to tell, replacing any earlier one
     */
    public static synchronized void register(final PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }
}
