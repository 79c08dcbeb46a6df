/*
 * Stand-in for the Android Market in-app billing (version 1) restore request
 * (com.ralnerex.android.market.RestoreRequest, from Google's billing sample). A plain stand-in
 * written from the app's calls (ads/MarketPurchaseObserver); not the vendor's code.
 */
package com.ralnerex.android.market;

/**
 * A request to restore the user's earlier purchases. The stand-in Market takes no requests, so
 * none is made.
 */
public final class RestoreRequest {

    RestoreRequest() {
    }

    @Override
    public String toString() {
        return "RestoreRequest";
    }
}
