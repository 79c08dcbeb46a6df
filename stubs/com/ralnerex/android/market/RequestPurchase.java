/*
 * Stand-in for the Android Market in-app billing (version 1) purchase request
 * (com.ralnerex.android.market.RequestPurchase, from Google's billing sample). A plain stand-in
 * written from the app's calls (ads/MarketPurchaseObserver); not the vendor's code.
 */
package com.ralnerex.android.market;

/**
 * A purchase request sent to the Market. The stand-in Market takes no requests, so none is made.
 */
public final class RequestPurchase {

    private final String itemId;

    RequestPurchase(final String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "RequestPurchase{" + itemId + "}";
    }
}
