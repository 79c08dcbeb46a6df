/*
 * Stand-in for the Android Market in-app billing (version 1) constants the app's billing code uses
 * (com.ralnerex.android.market.Market, from Google's billing sample). A plain stand-in written from
 * the app's calls (ads/MarketPurchaseObserver, market/PurchaseTask); not the vendor's code.
 */
package com.ralnerex.android.market;

/**
 * The Market's billing constants.
 */
public final class Market {

    private Market() {
    }

    /**
     * The state of a purchase as the Market reports it.
     */
    public enum PurchaseState {
        /** Paid. */
        PURCHASED,
        /** The purchase was cancelled. */
        CANCELED,
        /** The purchase was refunded. */
        REFUNDED
    }

    /**
     * The Market's answer to a billing request.
     */
    public enum ResponseCode {
        /** The request was done. */
        RESULT_OK,
        /** Billing is not available on this device; the only answer the stand-in gives. */
        RESULT_BILLING_UNAVAILABLE
    }
}
