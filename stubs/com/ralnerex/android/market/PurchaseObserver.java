/*
 * Stand-in for the Android Market in-app billing (version 1) observer base class
 * (com.ralnerex.android.market.PurchaseObserver, from Google's billing sample). A plain stand-in
 * written from the app's calls (ads/MarketPurchaseObserver, MarketControl); not the vendor's code.
 */
package com.ralnerex.android.market;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

/**
 * Hears the Market's answers to billing requests. The stand-in Market answers nothing, so only
 * code among the tests calls these methods.
 */
public abstract class PurchaseObserver {

    /**
     * The parameter types of {@code Activity.startIntentSender(IntentSender, Intent, int, int, int)},
     * looked up by reflection to start the Market's purchase screen.
     */
    public static final Class[] START_INTENT_SENDER_SIGNATURE = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    /**
     * @param handler the handler of the thread the observer works on; the stand-in Market never
     *                posts to it
     */
    public PurchaseObserver(final Handler handler) {
    }

    /**
     * Starts the Market's purchase screen.
     *
     * @param pendingIntent the Market's intent
     * @param intent        the fill-in intent
     */
    public abstract void startPurchaseIntent(PendingIntent pendingIntent, Intent intent);

    /**
     * A purchase changed its state.
     *
     * @param purchaseState    the new state
     * @param itemId           the item
     * @param quantity         how many of the item the user now owns
     * @param purchaseTime     when, in ms since the epoch
     * @param developerPayload the payload sent with the request, or null
     */
    public abstract void onPurchaseStateChanged(Market.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload);

    /**
     * The Market answered a purchase request.
     *
     * @param request      the request
     * @param responseCode the answer
     */
    public abstract void onRequestPurchaseResponse(RequestPurchase request, Market.ResponseCode responseCode);

    /**
     * The Market answered a restore request.
     *
     * @param request      the request
     * @param responseCode the answer
     */
    public abstract void onRestoreTransactionsResponse(RestoreRequest request, Market.ResponseCode responseCode);

    /**
     * The Market told whether billing is supported.
     *
     * @param supported whether it is
     */
    public abstract void onBillingSupported(boolean supported);
}
